package jp.valdelix.sdk.applist;

import jp.valdelix.sdk.common.cache.LogUtil;
import jp.valdelix.sdk.common.net.ResultCallback;

/**
 * Terminal callback for install reports. Success is ignored and only failures are logged.
 */
final class ErrorLogCallback extends ResultCallback
{
   ErrorLogCallback(RewardManager manager) {}

   @Override
   public final void onSuccess(Object result) {}

   @Override
   public final void onFailure(Throwable e) {LogUtil.error(e);}
}
