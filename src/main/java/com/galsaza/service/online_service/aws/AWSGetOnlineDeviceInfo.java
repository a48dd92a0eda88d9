/*
 * Sends a signed GET for one device's alive record to a search host and stores the parsed reply in
 * OnlineDeviceRepository. Requests are signed with AWS Signature Version 4. A canonical request is
 * hashed and combined with the timestamp and credential scope into a string to sign. That string
 * is signed with a key derived by chained HMAC-SHA256 from the secret key, date, region and
 * service. getDeviceInfo drives the chain, the helpers supply UTC timestamps, hex encoding and
 * HMACs, and getIntance creates the single instance on first use.
 */
package com.galsaza.service.online_service.aws;

import com.galsaza.service.online_service.modle.OnlineResolvedServiceInfoItem;

import app.net.retry.HttpApiBase;
import app.net.retry.ResponseCallback;
import app.net.retry.ApiResponse;
import app.net.retry.HttpClient2;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import aws.AwsKeys;

import online.OnlineDeviceRepository;

import logging.Logger2;

public class AWSGetOnlineDeviceInfo {

  /**
   * Returns the raw 32-byte HMAC-SHA256 of the UTF-8 bytes of data under key. It is used for every
   * step of the key derivation and for the final signature.
   */
  private byte[] HmacSHA256(String data, byte[] key)
      throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
    SecretKeySpec secretKeySpec = new SecretKeySpec(key, "HmacSHA256");
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(secretKeySpec);
    return mac.doFinal(data.getBytes("UTF8"));
  }

  /**
   * Returns the hex SHA-256 of the UTF-8 bytes of s, or an empty string when the digest algorithm
   * is unavailable. The empty payload of the GET is hashed through here.
   */
  private String SHA256(String s) {
    MessageDigest md;
    try {
      md = MessageDigest.getInstance("SHA-256");
    } catch (Exception ex) {
      System.out.println(ex.toString());
      ex.printStackTrace();
      return "";
    }
    byte[] bytesfromSTR = new byte[0];
    try {
      bytesfromSTR = s.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return bytesToHexString(md.digest(bytesfromSTR));
  }

  private String bytesToHexString(byte[] src) {
    if (src == null || src.length <= 0) {
      return "";
    }

    StringBuilder stringBuilder = new StringBuilder("");

    for (int i = 0; i < src.length; i++) {
      // Masking makes negative bytes positive, and single digits are zero-padded, so 0x0A gives
      // "0a" and -1 gives "ff". Output is always two lowercase digits per byte.
      int v = src[i] & 0xFF;
      String hv = Integer.toHexString(v);
      if (hv.length() < 2) {
        stringBuilder.append(0);
      }
      stringBuilder.append(hv);
    }

    return stringBuilder.toString();
  }

  /**
   * Formats the UTC time as yyyyMMdd'T'HHmmss'Z'. Calendar months start at 0, hence the +1, and
   * each field below 10 gets a leading zero, so month 3 appears as "03".
   */
  private String getAMZDate() {
    Calendar utcCalender = getUTCCalendar();
    int year = utcCalender.get(Calendar.YEAR);
    int month = utcCalender.get(Calendar.MONTH) + 1;
    int day_of_month = utcCalender.get(Calendar.DAY_OF_MONTH);
    int hour = utcCalender.get(Calendar.HOUR_OF_DAY);
    int minute = utcCalender.get(Calendar.MINUTE);
    int second = utcCalender.get(Calendar.SECOND);
    return "" + year + ""
        + (month < 10 ? "0" + month : month) + ""
        + (day_of_month < 10 ? "0" + day_of_month : day_of_month) + "T"
        + (hour < 10 ? "0" + hour : hour) + "" + (minute < 10 ? "0" + minute : minute) + ""
        + (second < 10 ? "0" + second : second) + "Z".toString();
  }

  private String getDateStamp() {
    Calendar utcCalender = getUTCCalendar();
    int year = utcCalender.get(Calendar.YEAR);
    int month = utcCalender.get(Calendar.MONTH) + 1;
    int day_of_month = utcCalender.get(Calendar.DAY_OF_MONTH);

    return "" + year + ""
        + (month < 10 ? "0" + month : month) + ""
        + (day_of_month < 10 ? "0" + day_of_month : day_of_month) + "".toString();
  }

  private void getDeviceInfo(String deviceId, ResponseCallback responseCallback) {
    String host = "search-devices.example";
    String amzDate = getAMZDate();
    // The date stamp is cut from the same timestamp rather than read again, so the date and the
    // scope cannot disagree across midnight.
    String dateStamp = amzDate.substring(0, 8);
    String canonicalQueryString = "pretty=";
    // Each canonical header line ends in a newline, so the joined request has an empty line before
    // the signed-headers list. The header names must match signedHeaders and the headers actually
    // sent.
    String canonicalHeaders = String.format("host:%s\nx-amz-date:%s\n", host, amzDate);
    String signedHeaders = "host;x-amz-date";
    String payloadHash = SHA256("");
    String canonicalRequest =
        String.format(
            "%s\n%s\n%s\n%s\n%s\n%s",
            "GET",
            String.format("/device_firmware_alive/alive/%s", deviceId),
            canonicalQueryString, canonicalHeaders, signedHeaders, payloadHash);

    String algorithm = "AWS4-HMAC-SHA256";
    // The scope ties the signature to the date, the us-west-1 region and the es service. The same
    // three values must be used to derive the signing key below.
    String credentialScope =
        String.format("%s/%s/%s/aws4_request", dateStamp, "us-west-1", "es");
    String stringToSign =
        String.format("%s\n%s\n%s\n%s", algorithm, amzDate, credentialScope, SHA256(canonicalRequest));

    byte[] signingKey =
        getSignatureKey(AwsKeys.getSecretKey(), dateStamp, "us-west-1", "es");
    byte[] signature_byte = sign(signingKey, stringToSign);
    String signature = bytesToHexString(signature_byte);
    String authorizationHeader =
        String.format("%s Credential=%s/%s, SignedHeaders=%s, Signature=%s",
            algorithm, AwsKeys.getAccessKey(), credentialScope, signedHeaders, signature);
    List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
    // X-Amz-Date must carry exactly the amzDate that was signed. X-Amz-Target is not among the
    // signed headers, so it does not enter the signature.
    headers.add(new HttpApiBase.HttpHeader("X-Amz-Date", amzDate));
    headers.add(new HttpApiBase.HttpHeader("X-Amz-Target", "DynamoDB_20120810.CreateTable"));
    headers.add(new HttpApiBase.HttpHeader("Authorization", authorizationHeader));
    // The URL repeats the signed path and the empty pretty query, because any difference from the
    // canonical request would change the signature the server computes.
    String request_url = "https://" + host + String.format("/device_firmware_alive/alive/%s", deviceId) + "?pretty=";
    Logger2.e("AWS-TAG","request URL -> "+request_url);
    HttpClient2 client = HttpClient2.getInstance();
    client.getAsyncWithHeaders(headers, request_url, responseCallback);
  }

  private static AWSGetOnlineDeviceInfo intance;

  public static AWSGetOnlineDeviceInfo getIntance() {
    if (intance == null) intance = new AWSGetOnlineDeviceInfo();

    return intance;
  }

  private AWSGetOnlineDeviceInfo() {
  }

  private byte[] getSignatureKey(String key, String dateStamp, String regionName,
      String serviceName) {
    try {
      // Each HMAC result becomes the key for the next. "AWS4" plus the secret signs the date, and
      // then the region, the service and the literal aws4_request are signed in turn. A null from
      // any step makes the next sign return null.
      byte[] kDate = sign(("AWS4" + key).getBytes("UTF-8"), dateStamp);
      byte[] kRegion = sign(kDate, regionName);
      byte[] kService = sign(kRegion, serviceName);
      byte[] kSigning = sign(kService, "aws4_request");
      return kSigning;
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      return null;
    }
  }

  private Calendar getUTCCalendar() {
    // Subtracting the zone and DST offsets shifts the field values to UTC while the calendar keeps
    // the local zone. At UTC+8 without DST, 16:00 local reads as 08:00.
    Calendar calendar = Calendar.getInstance();
    int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
    int dstOffset = calendar.get(Calendar.DST_OFFSET);
    calendar.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
    return calendar;
  }

  private byte[] sign(byte[] key, String s) {
    // A null or empty key yields null, so a failed derivation step passes through getSignatureKey
    // as null. Every caught exception also ends in null.
    if (key == null || key.length <= 0) return null;
    String strToSign;
    try {
      strToSign = new String(s.getBytes("UTF-8"));
      byte[] result = HmacSHA256(strToSign, key);
      return result;
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      return null;
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      return null;
    } catch (InvalidKeyException e) {
      e.printStackTrace();
      return null;
    } catch (java.lang.Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public void sendAWSRequest() {
    // Queries a fixed device id. Only an ApiResponse reply is parsed; its body becomes a service
    // item that is added to OnlineDeviceRepository.
    getDeviceInfo("FF31F00808DA0453B3DB58B3", new ResponseCallback() {
      @Override
      public void onFailure(Exception error) {
        super.onFailure(error);
      }

      @Override
      public void onSuccess(Object data) {
        super.onSuccess(data);
        if(data!=null && data instanceof ApiResponse){
          ApiResponse response= (ApiResponse) data;
          OnlineResolvedServiceInfoItem result=  OnlineDeviceRepository.getInstance().parseServiceInfoItem(response.body);
          Logger2.e("AWS-TAG","AWS Search OnLine"+response.body);
          OnlineDeviceRepository.getInstance().addServiceInfoItem(result);
        }
      }
    });
  }
}
