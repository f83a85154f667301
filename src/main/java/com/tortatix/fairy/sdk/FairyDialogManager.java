/*
 * Connects the SDK's public calls, the WebDialogFragment that hosts the page, and the page's
 * JavaScript. One process-wide instance keeps the configuration, the current activity, the start
 * word, the avatar address and a clear-message flag, which the fragment reads when it is shown
 * again. createWebDialog must run before any show, hide or script call, and show or showWithSize
 * must run before anything that needs the activity. Calls from the page arrive through Controller,
 * which posts numbered messages to MessageHandler so listeners and fragment transactions run on
 * the thread that created the manager.
 */
package com.tortatix.fairy.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.tortatix.fairy.sdk.resource.StringPairs;

import java.lang.ref.WeakReference;

class FairyDialogManager {

    private static FairyDialogManager instance;

    private FairyConfiguration configuration;
    private WebDialogFragment webDialog;
    private Handler handler = new MessageHandler(this);
    private String avatarUrl;
    private String startWord;
    private Activity activity;
    private boolean needsClearMsg;

    private FairyDialogManager(FairyConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Only the first call's configuration is kept; later calls return the existing manager and
     * ignore their argument, so a second init cannot swap the configuration.
     */
    static synchronized FairyDialogManager getInstance(FairyConfiguration configuration) {
        if (instance == null) {
            instance = new FairyDialogManager(configuration);
        }
        return instance;
    }

    /**
     * Escapes a value so it can be placed inside a single-quoted JavaScript string literal.
     */
    static String escapeJs(String value) {
        // A null value becomes the bare word null, which inside the surrounding quotes reaches the
        // page as the text null. Backslashes are doubled before quotes are escaped, so it's
        // becomes it\'s without its added backslash being doubled again.
        if (value == null) {
            return "null";
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Needs createWebDialog to have run, since it registers the dismiss listener on the current
     * fragment; it also records the activity that hideDialog, the input popup and the link dialog
     * use later.
     */
    private void prepareShow(Activity activity, String startWord) {
        this.startWord = startWord;
        this.activity = activity;

        //监听对话框关闭事件。
        webDialog.setDismissListener(new DialogInterface.OnDismissListener() {
            // A full dismiss, unlike hideDialog, reports onWindowInvisible(false) and clears the
            // start word so the next showing does not reuse it.
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                closeImage();
                if (configuration.dismissListener != null) {
                    configuration.dismissListener.onWindowInvisible(false);
                }
                FairyDialogManager.this.startWord = "";
            }
        });
    }

    /**
     * Example: with the default ids, appendIds("x") returns x&aid=12&cid=1.
     */
    private String appendIds(String action) {
        StringBuilder builder = new StringBuilder(action);
        return builder.append("&aid=")
                .append(configuration.gameId)
                .append("&cid=")
                .append(configuration.channelId).toString();
    }

    /**
     * Asks the page through checkImgShow(); the result is parsed with Boolean.parseBoolean, so
     * only a case-insensitive true counts and anything else, null included, reports false. Below
     * API 19 evaluateScript delivers no result, so the listener is not called there.
     */
    void checkImageShown(final BackPressListener listener) {
        webDialog.evaluateScript("checkImgShow();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                onResult(value);
            }

            public void onResult(String value) {
                boolean result = Boolean.parseBoolean(value);
                listener.onBackResult(result);
            }
        });
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Read and reset by WebDialogFragment.onHiddenChanged, which then runs clearMsg() once.
     */
    void setNeedsClearMsg(boolean needs) {
        needsClearMsg = needs;
    }

    boolean isNeedsClearMsg() {
        return needsClearMsg;
    }

    /**
     * Uses the activity saved by prepareShow.
     */
    private void openInputPopup(String startWord) {
        InputDialogFragment inputDialog = InputDialogFragment.newInstance(startWord);
        inputDialog.setDialogManager(this);
        inputDialog.showInputDialog(activity.getFragmentManager());
    }

    void changeInputText(String keyword) {
        webDialog.runScript("changeInputText('" + escapeJs(keyword) + "');");
    }

    void closeImage() {
        webDialog.runScript("closeImg();");
    }

    String getStartWord() {
        return startWord;
    }

    FairyConfiguration getConfiguration() {
        return configuration;
    }

    boolean isShowing() {
        return (webDialog != null && webDialog.isShown());
    }

    void setAnswer(String id) {
        webDialog.runScript("setAnswer('" + escapeJs(id) + "');");
    }

    /**
     * Each call makes a fresh fragment and drops the previous one, so the dismiss listener is
     * attached again by prepareShow on the next show.
     */
    void createWebDialog() {
        webDialog = WebDialogFragment.newInstance(configuration.width, configuration.height);
        webDialog.setDialogManager(this);
    }

    void onLandscape() {

    }

    /**
     * Only drops the activity; the fragment stays, and hideDialog returns without effect until the
     * next show.
     */
    void releaseActivity() {
        activity = null;
    }

    /**
     * Hiding keeps the fragment added so the next show re-shows it by transaction; the listener
     * gets true here, against false on a full dismiss.
     */
    void hideDialog() {
        if (activity == null) {
            return;
        }
        webDialog.hideFragment(activity.getFragmentManager());
        if (configuration.dismissListener != null) {
            configuration.dismissListener.onWindowInvisible(true);
        }
    }

    /**
     * WebDialogFragment.dismiss acts only while shown, so a hidden dialog stays attached.
     */
    void dismissDialog() {
        if (webDialog != null) {
            webDialog.dismiss();
        }
    }

    void show(Activity activity, String startWord) {
        prepareShow(activity, startWord);
        webDialog.display(activity.getFragmentManager());
    }

    void showWithSize(Activity activity, int widthPx, int heightPx, String word) {
        prepareShow(activity, word);
        webDialog.displayAt(activity.getFragmentManager(), widthPx, heightPx);
    }

    /**
     * Registered on the web view under the name controller. WebView calls these methods off the
     * main thread, so getters answer straight from shared fields while events go to MessageHandler
     * as messages: 1 command, 2 input popup, 3 question matched, 4 link, 5 and 6 resolved, 7
     * collect, 8 question sent, 9 answer received, 10 entry click.
     */
    class Controller {

        @JavascriptInterface
        public int getGameId() {
            return configuration.gameId;
        }

        @JavascriptInterface
        public int getChannelId() {
            return configuration.channelId;
        }

        @JavascriptInterface
        public String getUrl() {
            return configuration.url;
        }

        @JavascriptInterface
        public void onCollect(String keyword) {
            Message message = handler.obtainMessage();
            message.obj = keyword;
            message.what = 7;
            handler.sendMessage(message);
        }
        /**
         * The keyword is not passed on; only message 10 is sent.
         */
        @JavascriptInterface
        public void onEntryClick(String keyword) {
            Message message = handler.obtainMessage();
            message.what = 10;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public int getCollect() {
            return configuration.collect;
        }

        @JavascriptInterface
        public String getAvatarUrl() {
            return avatarUrl;
        }

        @JavascriptInterface
        public void onQuestionMatched(String keyword) {
            Message message = handler.obtainMessage();
            message.what = 3;
            message.obj = keyword;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public String getStartWord() {
            return startWord;
        }

        @JavascriptInterface
        public void onQuestionResolved(boolean correct, String keyword) {
            Message message = handler.obtainMessage();
            message.obj = keyword;
            // A correct answer posts 5, a wrong one 6.
            message.what = correct ? 5 : 6;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void onSendQuestion(String keyword) {
            Message message = handler.obtainMessage();
            message.what = 8;
            message.obj = keyword;
            handler.sendMessage(message);
        }
        @JavascriptInterface
        public void onAnswerReceived(String keyword){
            Message message = handler.obtainMessage();
            message.what = 9;
            message.obj = keyword;
            handler.sendMessage(message);
        }
        @JavascriptInterface
        public void callCommand(String command) {
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = command;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void onLinkClicked(String value) {
            Message message = handler.obtainMessage();
            message.what = 4;
            message.obj = value;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void openInputEditTextPopWindow(String startWord) {
            Message message = handler.obtainMessage();
            message.what = 2;
            message.obj = startWord;
            handler.sendMessage(message);
        }
    }

    /**
     * 处理回传过来的消息。
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<FairyDialogManager> managerRef;
        private FairyDialogManager manager;
        /**
         * Set by message 10 and cleared by message 9, so it marks an entry click not yet followed
         * by an answer.
         */
        private boolean entryClicked =false;

        MessageHandler(FairyDialogManager manager) {
            managerRef = new WeakReference<>(manager);
            this.manager = managerRef.get();
        }

        /**
         * Runs on the handler's looper thread, so listener callbacks and fragment transactions
         * happen there rather than on the WebView bridge thread.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(manager == null){
                return;
            }
            switch (msg.what) {
                case 1:
                    String action = (String) msg.obj;
                    if (manager.configuration.actionListener != null) {
                        manager.configuration.actionListener.onActionInvoke(action);
                    }
                    // The id joins a fixed prefix with the game and channel ids, giving
                    // fairy_sdk_article_action_id&aid=12&cid=1 with the defaults.
                    String id = manager.appendIds("fairy_sdk_article_action_id");
                    StringPairs.buildResourceMap(manager.configuration.context, id,
                            new String[][]{StringPairs.pairOf("action", action)});
                    break;
                case 2:
                    String text = (String) msg.obj;
                    manager.openInputPopup(text);
                    break;
                case 3:
                    String keyword = (String) msg.obj;
                    if (manager.configuration.matchedListener != null) {
                        manager.configuration.matchedListener.onQuestionMatched(keyword);
                    }
                    break;
                case 4:
                    String url = (String) msg.obj;
                    // Opening the link dialog needs the activity that show recorded.
                    if(managerRef.get() != null){
                        LinkDialogFragment fragment = LinkDialogFragment.newInstance(url);
                        fragment.showWebDialog(managerRef.get().activity.getFragmentManager());
                    }
                    break;
                case 5:
                    break;
                case 6:
                    break;
                case 7:
                    String collectedKeyword = (String) msg.obj;
                    if (manager.configuration.collectListener != null) {
                        manager.configuration.collectListener.onEntryCollected(collectedKeyword);
                    }
                    break;
                case 8:
                    break;
                case 9:
                    if(entryClicked){
                        entryClicked = false;
                    }
                    break;
                case 10:
                    entryClicked = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives true when the page reports an image on screen, in which case WebDialogFragment
     * closes the image instead of hiding the window.
     */
    public interface BackPressListener {
        void onBackResult(boolean close);
    }
}
