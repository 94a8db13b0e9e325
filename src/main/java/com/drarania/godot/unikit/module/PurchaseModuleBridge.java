/*
 * Connects the game to PurchaseManager. The on* methods turn SDK init and restore results into
 * signals, while purchase, queryAllPurchases and finishOrder start SDK calls inside
 * GodotUtil.runOnHost and answer through listener callbacks that fire paired success and fail
 * signals. PurchaseDataHelper turns product lists, purchase data and errors into the JSON string
 * payloads. purchase and finishOrder pass the product id as the first signal argument, so the game
 * can match each reply to its request.
 */
package com.drarania.godot.unikit.module;

import android.os.Bundle;
import android.text.TextUtils;

import com.drarania.godot.unikit.purchase.PurchaseDataHelper;
import com.drarania.godot.unikit.util.GodotLogUtil;
import com.drarania.godot.unikit.util.GodotUtil;
import com.drarania.purchase.PurchaseData;
import com.drarania.purchase.PurchaseDispatcher;
import com.drarania.purchase.PurchaseError;
import com.drarania.purchase.PurchaseManager;
import com.drarania.purchase.listener.BuyCallback;
import com.drarania.purchase.listener.FinishOrderListener;
import com.drarania.purchase.listener.PurchaseDataListener;

import java.util.List;

import org.json.JSONObject;

public class PurchaseModuleBridge {

  private static final String TAG = "Bridge_Purchase";

  /**
   * 支付初始化成功回调
   */
  public static void onPurchaseInitSuccess() {
    // The product list is sent as a JSON array string; any exception, including one from the
    // helper, is swallowed so nothing propagates to the caller.
    try {
      GodotUtil.fireSignal("purchase_init_success",
              PurchaseDataHelper.getProductDataJsonArrayString());
      if (GodotLogUtil.isShowLog()) {
        GodotLogUtil.i(TAG, "onPurchaseInitSuccess");
      }
    } catch (Throwable ignored) {

    }
  }

  /**
   * 支付初始化失败回调
   *
   * @param error 错误信息
   */
  public static void onPurchaseInitFail(PurchaseError error) {
    try {
      GodotUtil.fireSignal("purchase_init_fail",
              PurchaseDataHelper.getErrorJsonString(error));
      if (GodotLogUtil.isShowLog()) {
        GodotLogUtil.i(TAG, "onPurchaseInitFail: " + error);
      }
    } catch (Throwable ignored) {

    }
  }

  /**
   * 恢复购买回调
   *
   * @param purchaseData 购买数据
   */
  public static void onPurchaseRestored(PurchaseData purchaseData) {
    try {
      // The payload is one purchase as a JSON object string, unlike the array sent with
      // purchase_query_success.
      GodotUtil.fireSignal("purchase_restored",
              PurchaseDataHelper.getPurchaseDataJson(purchaseData).toString());
      if (GodotLogUtil.isShowLog()) {
        GodotLogUtil.i(TAG, "onPurchaseRestored: " + purchaseData);
      }
    } catch (Throwable ignored) {

    }
  }

  /**
   * 购买
   *
   * @param param 购买参数 json 字符串
   */
  public static void purchase(String param) {

    // The raw parameter is logged before parsing, so a malformed string still shows up; parsing
    // runs inside runOnHost, and any error there is discarded without a signal.
    if (GodotLogUtil.isShowLog()) {
      GodotLogUtil.i(TAG, "purchase: " + param);
    }
    GodotUtil.runOnHost(() -> {
      try {
        JSONObject paramObject = new JSONObject(param);

        // Missing fields become "" (extraData becomes null); e.g. {"productId":"gem_10"} buys
        // gem_10 with no old product, order id or extra data.
        JSONObject extraData = paramObject.optJSONObject("extraData");
        String productId = paramObject.optString("productId", "");
        String oldProductId = paramObject.optString("oldProductId", "");
        String innerOrderId = paramObject.optString("innerOrderId", "");
        // Both callbacks capture productId, so each signal names the product it answers for.
        PurchaseDispatcher.BuyParams buyParams = new PurchaseDispatcher.BuyParams(GodotUtil.getActivity(), productId).setBuyCallback(new BuyCallback() {
          public void onSuccess(PurchaseData purchaseData) {
            if (GodotLogUtil.isShowLog()) {
              GodotLogUtil.i(TAG, "buy onSuccess: " + purchaseData.toString());
            }

            JSONObject purchaseDataJson = PurchaseDataHelper.getPurchaseDataJson(purchaseData);
            GodotUtil.fireSignal("purchase_success", productId,
                    purchaseDataJson.toString());

          }

          public void onFail(PurchaseError purchaseError) {
            if (GodotLogUtil.isShowLog()) {
              GodotLogUtil.i(TAG, "buy onFail: " + purchaseError);
            }

            GodotUtil.fireSignal("purchase_fail", productId,
                    PurchaseDataHelper.getErrorJsonString(purchaseError));

          }
        });
        Bundle extraDataBundle = PurchaseDataHelper.transformJsonToBundle(extraData);
        // A null or empty Bundle from the helper leaves BuyParams without extra data.
        if (extraDataBundle != null && !extraDataBundle.isEmpty()) {
          buyParams.setExtraData(extraDataBundle);
        }
        // Old product id and inner order id are set only when non-empty, since optString defaulted
        // them to "".
        if (!TextUtils.isEmpty(oldProductId)) {
          buyParams.setOldProductId(oldProductId);
        }
        if (!TextUtils.isEmpty(innerOrderId)) {
          buyParams.setInnerOrderId(innerOrderId);
        }
        PurchaseManager.buy(buyParams);
      } catch (Throwable ignored) {

      }
    });
  }

  public static void queryAllPurchases() {
    if (GodotLogUtil.isShowLog()) {
      GodotLogUtil.i(TAG, "queryAllPurchases");
    }

    // Unlike purchase, no try/catch surrounds this SDK call; the success payload is the whole list
    // as one JSON array string.
    GodotUtil.runOnHost(() -> {
      PurchaseManager.queryAllPurchases(new PurchaseDataListener() {
        public void onSuccess(List<PurchaseData> purchaseDataList) {
          if (GodotLogUtil.isShowLog()) {
            GodotLogUtil.i(TAG, "queryAllPurchases onSuccess: " + purchaseDataList);
          }

          GodotUtil.fireSignal("purchase_query_success",
                  PurchaseDataHelper.getPurchaseDataJsonArrayString(purchaseDataList)
          );
        }

        public void onFail(PurchaseError purchaseError) {
          if (GodotLogUtil.isShowLog()) {
            GodotLogUtil.i(TAG, "queryAllPurchases onFail: " + purchaseError);
          }

          GodotUtil.fireSignal("purchase_query_fail",
                  PurchaseDataHelper.getErrorJsonString(purchaseError)
          );
        }
      });
    });
  }

  /**
   * 结束订单
   *
   * @param productId 商品ID
   * @param token     token
   */
  public static void finishOrder(String productId, String token) {
    if (GodotLogUtil.isShowLog()) {
      GodotLogUtil.i(TAG, "finishOrder productId：" + productId + " , token: " + token);
    }
    GodotUtil.runOnHost(() -> {
      // Success passes productId and the SDK's result string through unchanged as the two signal
      // arguments; failure pairs productId with the error JSON.
      PurchaseManager.finishOrder(productId, token, new FinishOrderListener() {
        public void onSuccess(String result) {
          if (GodotLogUtil.isShowLog()) {
            GodotLogUtil.i(TAG, "finishOrder onSuccess：" + result);
          }

          GodotUtil.fireSignal("purchase_finish_order_success",
                  productId, result);

        }

        public void onFail(PurchaseError purchaseError) {
          if (GodotLogUtil.isShowLog()) {
            GodotLogUtil.i(TAG, "finishOrder onFail：" + purchaseError);
          }

          GodotUtil.fireSignal("purchase_finish_order_fail",
                  productId,
                  PurchaseDataHelper.getErrorJsonString(purchaseError)
          );

        }
      });
    });
  }
}
