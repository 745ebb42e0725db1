/*
 * Runs one AsyncTask per load code. Each task calls the listener's doInBackground(code) off the UI
 * thread, then doInUI(result, code) on it. An optional ProgressDialog is shown before the tasks
 * start and is dismissed once every task has posted its result, counted through a shared list.
 * Instances come either from a shared singleton whose listener is replaced on each getInstance
 * call, or from getAloneInstance with a listener of their own.
 */
package com.pellevel;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.pellevel.listener.PellevelLoadListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Runs background loads for a set of codes through a PellevelLoadListener, optionally behind one
 * shared progress dialog.
 */
public class PellevelLoad {

    /**
     * 共享的单例
     */
    private static PellevelLoad load;

    /**
     * Tasks read this field when they run, not when they are created, so replacing it through
     * getInstance or setListener changes which listener in-flight tasks call.
     */
    private PellevelLoadListener listener;

    /**
     * 需此值被设置,则加载框会以此为默认Drawable被id
     */
    public static int defaultLoadStyle = -1;

    /**
     * 需此值被设置,则加载框会以此为默认layout id
     */
    public static int defaultLoadResource = -1;

    private PellevelLoad() {

    }

    /**
     * Every call overwrites the shared listener, so two callers using getInstance at the same time
     * both end up with the later one.
     */
    protected synchronized static PellevelLoad getInstance(
            PellevelLoadListener listener) {
        if (load == null) {
            load = new PellevelLoad();
        }
        load.listener = listener;
        return load;

    }

    /**
     * 每次返回一个新的独立实例
     */
    public static PellevelLoad getAloneInstance(PellevelLoadListener listener) {
        PellevelLoad load = new PellevelLoad();
        load.listener = listener;
        return load;

    }

    /**
     * 有异步刷新UI的操作
     */
    public void load(Context context, final boolean hasLoding,
                     Integer... loadCodes) {
        // Created even when hasLoding is false, but then it is never shown and never checked in
        // onPostExecute.
        final ProgressDialog dialog = new ProgressDialog(context);
        if (hasLoding) {
            dialog.setMessage("数据正在加载中,请稍后...");
            if (PellevelLoad.defaultLoadStyle != -1) {
                dialog
                        .setIndeterminateDrawable(context.getResources()
                                .getDrawable(PellevelLoad.defaultLoadStyle));
            }
            dialog.setCancelable(true);
            dialog.show();
            // After show(): ProgressDialog sets its own content when it is first shown.
            if (PellevelLoad.defaultLoadResource != -1) {
                dialog.setContentView(PellevelLoad.defaultLoadResource);
            }
        }

        // 记录未完成的任务, 全部完成后关闭加载框
        final ArrayList<Integer> list = new ArrayList<Integer>(
                Arrays.asList(loadCodes));
        // With no codes, no task runs, so nothing here dismisses a shown dialog.
        for (final int loadCode : loadCodes) {
            new AsyncTask<String, Integer, Object>() {

                @Override
                protected Object doInBackground(String... params) {

                    return listener != null ? listener.doInBackground(loadCode)
                            : null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    if (hasLoding) {
                        // Once the user cancels the dialog, which setCancelable(true) allows, this
                        // task and every later one return here, so doInUI is not called for them.
                        if (!dialog.isShowing())
                            return;
                        // Only the count matters: remove(0) drops one entry per finished task
                        // whatever its code. With codes 4, 7 and 9, the third completion leaves
                        // size 0 and closes the dialog.
                        list.remove(0);
                        if (list.size() == 0)
                            dialog.dismiss();
                    }
                    if (listener != null)
                        listener.doInUI(result, loadCode);

                }
            }.execute("");
        }

    }

    /**
     * 有异步刷新UI的操作
     */
    public void load(Context context, Integer... loadCodes) {
        // Shorthand that always shows the loading dialog.
        load(context, true, loadCodes);
    }

    /**
     * 需此值被设置,则加载框会以此为默认Drawable被id
     */
    public static void setDefaultLoadStyle(int defaultLoadStyle) {
        PellevelLoad.defaultLoadStyle = defaultLoadStyle;
    }

    /**
     * 需此值被设置,则加载框会以此为默认layout id
     */
    public static void setDefaultLoadResource(int defaultLoadResource) {
        PellevelLoad.defaultLoadResource = defaultLoadResource;
    }

    public void setListener(PellevelLoadListener listener) {
        this.listener = listener;
    }

}
