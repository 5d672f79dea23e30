/*
 * Listener for install reports whose outcome nobody waits on: success is ignored and errors are
 * only logged.
 */
package jp.valdelix.sdk.applist;

import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.login.ResultListener;

final class ErrorLogCallback extends ResultListener
{
   ErrorLogCallback(RewardManager manager) {}

   @Override
   public final void onSuccess(Object result) {}

   @Override
   public final void onError(Throwable e) {SdkLog.error(e);}
}
