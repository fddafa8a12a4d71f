// Stand-in for Crosswalk's org.xwalk.core.internal.XWalkViewInternal (Crosswalk is a renderer not
// rebuilt here; this is the android.webkit.WebView the other stand-ins hand on to).
package org.xwalk.core.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.xwalk.core.XWalkHttpAuthHandler;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * The WebView inside an {@link XWalkView} (what {@link XWalkView#getBridge()} returns). It installs
 * one WebViewClient and one WebChromeClient of its own and turns their callbacks into calls on the
 * XWalkView's {@link XWalkUIClient}, {@link XWalkResourceClient} and {@link XWalkWebChromeClient},
 * passing the XWalkView as the view. Until a client is set, a default instance takes its calls.
 */
public class XWalkViewInternal extends WebView {

    private final XWalkView xwalkView;
    private XWalkUIClient uiClient;
    private XWalkResourceClient resourceClient;
    private XWalkWebChromeClient xwalkChromeClient;
    private View customView;

    public XWalkViewInternal(Context context, XWalkView xwalkView) {
        super(context);
        this.xwalkView = xwalkView;
        uiClient = new XWalkUIClient(xwalkView);
        resourceClient = new XWalkResourceClient(xwalkView);
        xwalkChromeClient = new XWalkWebChromeClient();
        setWebViewClient(new ViewClient());
        setWebChromeClient(new ChromeClient());
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client != null ? client : new XWalkUIClient(xwalkView);
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client != null ? client : new XWalkResourceClient(xwalkView);
    }

    public void setXWalkWebChromeClient(XWalkWebChromeClient client) {
        xwalkChromeClient = client != null ? client : new XWalkWebChromeClient();
    }

    private class ViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            uiClient.onPageLoadStarted(xwalkView, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            uiClient.onPageLoadStopped(xwalkView, url, XWalkUIClient.LoadStatus.FINISHED);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return resourceClient.shouldOverrideUrlLoading(xwalkView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return resourceClient.shouldOverrideUrlLoading(xwalkView, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return resourceClient.shouldInterceptLoadRequest(xwalkView, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return resourceClient.shouldInterceptLoadRequest(xwalkView, request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            resourceClient.onReceivedLoadError(xwalkView, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors of images, scripts and frames do not fail the page.
            if (request.isForMainFrame()) {
                CharSequence description = error.getDescription();
                resourceClient.onReceivedLoadError(xwalkView, error.getErrorCode(),
                        description == null ? null : description.toString(), request.getUrl().toString());
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            resourceClient.onReceivedSslError(xwalkView, new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean proceed) {
                    if (Boolean.TRUE.equals(proceed)) {
                        handler.proceed();
                    } else {
                        handler.cancel();
                    }
                }
            }, error);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            resourceClient.onReceivedHttpAuthRequest(xwalkView, new XWalkHttpAuthHandler(handler), host, realm);
        }
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            resourceClient.onProgressChanged(xwalkView, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            uiClient.onReceivedTitle(xwalkView, title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            uiClient.onReceivedIcon(xwalkView, view.getUrl(), icon);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (uiClient.onJsAlert(xwalkView, url, message, new XWalkJavascriptResult(result))) {
                return true;
            }
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            if (uiClient.onJsConfirm(xwalkView, url, message, new XWalkJavascriptResult(result))) {
                return true;
            }
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                JsPromptResult result) {
            if (uiClient.onJsPrompt(xwalkView, url, message, defaultValue, new XWalkJavascriptResult(result))) {
                return true;
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback,
                FileChooserParams params) {
            String acceptType = "";
            String capture = "false";
            if (params != null) {
                String[] acceptTypes = params.getAcceptTypes();
                if (acceptTypes != null && acceptTypes.length > 0 && acceptTypes[0] != null) {
                    acceptType = acceptTypes[0];
                }
                capture = String.valueOf(params.isCaptureEnabled());
            }
            uiClient.openFileChooser(xwalkView, new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri uri) {
                    filePathCallback.onReceiveValue(uri == null ? null : new Uri[] {uri});
                }
            }, acceptType, capture);
            return true;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                final Message resultMsg) {
            // isUserGesture and isDialog are ignored here, so the initiator is always
            // BY_JAVASCRIPT, whereas Crosswalk reports BY_USER_GESTURE for a window that a user
            // gesture opened.
            return uiClient.onCreateWindowRequested(xwalkView, XWalkUIClient.InitiateBy.BY_JAVASCRIPT,
                    new ValueCallback<XWalkView>() {
                        @Override
                        public void onReceiveValue(XWalkView newView) {
                            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                            transport.setWebView(newView == null ? null : (WebView) newView.getBridge());
                            resultMsg.sendToTarget();
                        }
                    });
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The page's fullscreen element (e.g. a video) is shown over the page until it leaves.
            if (customView != null) {
                xwalkView.removeView(customView);
            }
            customView = view;
            xwalkView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            uiClient.onFullscreenToggled(xwalkView, true);
        }

        @Override
        public void onHideCustomView() {
            if (customView != null) {
                xwalkView.removeView(customView);
                customView = null;
            }
            uiClient.onFullscreenToggled(xwalkView, false);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            XWalkUIClient.ConsoleMessageType type;
            switch (consoleMessage.messageLevel()) {
                case ERROR:
                    type = XWalkUIClient.ConsoleMessageType.ERROR;
                    break;
                case WARNING:
                    type = XWalkUIClient.ConsoleMessageType.WARNING;
                    break;
                case DEBUG:
                    type = XWalkUIClient.ConsoleMessageType.DEBUG;
                    break;
                case TIP:
                    type = XWalkUIClient.ConsoleMessageType.INFO;
                    break;
                default:
                    type = XWalkUIClient.ConsoleMessageType.LOG;
                    break;
            }
            return uiClient.onConsoleMessage(xwalkView, consoleMessage.message(), consoleMessage.lineNumber(),
                    consoleMessage.sourceId(), type);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                final GeolocationPermissions.Callback callback) {
            xwalkChromeClient.onGeolocationPermissionsShowPrompt(origin, new XWalkGeolocationPermissions.Callback() {
                @Override
                public void invoke(String origin, boolean allow, boolean retain) {
                    callback.invoke(origin, allow, retain);
                }
            });
        }
    }
}
