/*
 * Mutable holder for the content of one notification. It carries title and body text, a large
 * icon, a content image, colors, button text, sound, a background image and a vibrate flag.
 * Separate fields hold the night-mode title, body and large icon. Values are stored exactly as
 * given, with no parsing or checks. Every string starts as null and vibrate starts as false until
 * a setter runs.
 */
package com.drarania.godot.unikit.push;

public class LocalContentModel {
    /**
     * Color, image and sound values stay raw strings here; any interpretation happens wherever the
     * model is consumed.
     */
    private String title;
    private String content;
    private String large_icon;
    private String bg_color;
    private String content_image;
    private String btn_content;
    private String btn_bg_color;
    private String sound;
    private String bg_image;

    /**
     * Night variants are independent fields. Their getters return only these fields and never fall
     * back to the day title, content or icon, so a caller must handle null itself.
     */
    private String title_night;
    private String content_night;
    private String large_icon_night;

    /**
     * Defaults to false, so vibration is off unless setVibrate(true) is called.
     */
    private boolean vibrate;

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLargeIcon(String large_icon) {
        this.large_icon = large_icon;
    }

    public void setContentImage(String content_image) {
        this.content_image = content_image;
    }

    public String getContent() {
        return content;
    }

    public String getContentImage() {
        return content_image;
    }

    public String getLargeIcon() {
        return large_icon;
    }


    public String getTitle() {
        return title;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getBgColor() {
        return bg_color;
    }

    public void setBgColor(String bg_color) {
        this.bg_color = bg_color;
    }

    public String getBtnBgColor() {
        return btn_bg_color;
    }

    public void setBtnBgColor(String btn_bg_color) {
        this.btn_bg_color = btn_bg_color;
    }

    public String getBtnContent() {
        return btn_content;
    }

    public void setBtnContent(String btn_content) {
        this.btn_content = btn_content;
    }

    public String getBgImage() {
        return bg_image;
    }

    public void setBgImage(String bg_image) {
        this.bg_image = bg_image;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public String getTitleNight() {
        return title_night;
    }

    public void setTitleNight(String title_night) {
        this.title_night = title_night;
    }

    public String getContentNight() {
        return content_night;
    }

    public void setContentNight(String content_night) {
        this.content_night = content_night;
    }

    public String getLargeIconNight() {
        return large_icon_night;
    }

    public void setLargeIconNight(String large_icon_night) {
        this.large_icon_night = large_icon_night;
    }
}
