/*
 * Empty ShareHelper.ShareListener passed when opening a banner's store link.
 */
package app.banner;

import app.share.ShareHelper;

public final class ShareCallbackAdapter implements ShareHelper.ShareListener {
}
