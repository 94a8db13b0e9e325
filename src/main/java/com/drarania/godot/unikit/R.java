package com.drarania.godot.unikit;

// 空占位类
public final class R {
    private R() {
    }
}
