/*
 * Maps a login error response, parsed with Gson through the SerializedName keys, into nested
 * objects: an exception holding codes, type and source, and an info object with a description and
 * a sub-error code. isLoginError reads only the sub-error code, and it both decides whether the
 * login failed and shows a toast for it.
 */
package com.galsaza.action.lpmslib.bean;

import com.google.gson.annotations.SerializedName;
import com.zentalia.lpmdpkit.utils.ToastUtils2;

import app.resources3.ResourceUtils;
import v4.AppContext;

public class LPMSLoginException {
   @SerializedName("exception")
   private ExceptionDTO exception;

   public ExceptionDTO getException() {
      return this.exception;
   }

   /**
    * Returns true only when exception and exceptionInfo are both present and subErrorCode is
    * positive. Each such call also shows a toast, so calling it twice shows the message twice. A
    * subErrorCode of 0, which the int field keeps when Gson finds no value, returns false without
    * a toast.
    */
   public boolean isLoginError() {
      boolean loginError = true;
      if(this.exception != null && this.exception.exceptionInfo != null && this.exception.exceptionInfo.subErrorCode > 0) {
         // Known codes map to messages: 4001 to network, 4002 to a wrong username or password, and
         // 4004 to region availability. Any other positive code, for example 4003 or 5000, falls
         // to the generic login-failed text.
         if(this.exception.exceptionInfo.subErrorCode == 4001) {
            ToastUtils2.show(AppContext.context, ResourceUtils.getString("NewContent_Network_error__Please_try_again_when_you_have_a_stronger_connection_"));
         } else if(this.exception.exceptionInfo.subErrorCode == 4002) {
            ToastUtils2.show(AppContext.context, ResourceUtils.getString("NewContent_Username_or_password_is_incorrect"));
         } else if(this.exception.exceptionInfo.subErrorCode == 4004) {
            ToastUtils2.show(AppContext.context, ResourceUtils.getString("pandora_Pandora_is_not_available_in_your_country__Set_up_a_control_proxy_"));
         } else {
            ToastUtils2.show(AppContext.context, ResourceUtils.getString("pandora_Login_failed"));
         }
      } else {
         loginError = false;
      }

      return loginError;
   }

   public void setException(ExceptionDTO exception) {
      this.exception = exception;
   }

   /**
    * Mirrors the object under the exception key. isLoginError reads its exceptionInfo field
    * directly, which the enclosing class can do even though the field is private.
    */
   public static class ExceptionDTO {
      @SerializedName("errorCode")
      private int errorCode;
      @SerializedName("exceptionInfo")
      private ExceptionDTO.ExceptionInfoDTO exceptionInfo;
      @SerializedName("exceptionType")
      private String exceptionType;
      @SerializedName("source")
      private String source;

      public int getErrorCode() {
         return this.errorCode;
      }

      public ExceptionDTO.ExceptionInfoDTO getExceptionInfo() {
         return this.exceptionInfo;
      }

      public String getExceptionType() {
         return this.exceptionType;
      }

      public String getSource() {
         return this.source;
      }

      public void setErrorCode(int errorCode) {
         this.errorCode = errorCode;
      }

      public void setExceptionInfo(ExceptionDTO.ExceptionInfoDTO exceptionInfo) {
         this.exceptionInfo = exceptionInfo;
      }

      public void setExceptionType(String exceptionType) {
         this.exceptionType = exceptionType;
      }

      public void setSource(String source) {
         this.source = source;
      }

      public static class ExceptionInfoDTO {
         @SerializedName("errorDescription")
         private String errorDescription;
         @SerializedName("subErrorCode")
         private int subErrorCode;

         public String getErrorDescription() {
            return this.errorDescription;
         }

         public int getSubErrorCode() {
            return this.subErrorCode;
         }

         public void setErrorDescription(String errorDescription) {
            this.errorDescription = errorDescription;
         }

         public void setSubErrorCode(int subErrorCode) {
            this.subErrorCode = subErrorCode;
         }
      }
   }
}
