/*
 * Checks a remote JSON descriptor for a newer app version and guides the user through upgrading.
 * Either check method stores the query address in checkUrl and starts a load with this object as
 * listener. doInBackground fetches the response text, and doInUI parses it into fields that the
 * dialog callbacks read later. Accepting downloads the package on an AsyncTask, saves it and
 * starts the installer. Declining or failing calls the subclass's noUpdate, or closes the app when
 * the upgrade is forced.
 */
package com.pellevel.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.pellevel.PellevelLoad;
import com.pellevel.PellevelTools;
import com.pellevel.PellevelUrlConnection;
import com.pellevel.StaticFeild;
import com.pellevel.listener.PellevelLoadListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 自动更新检测
 *
 */

public abstract class CheckUpdate implements PellevelLoadListener{
	
	private boolean force_upgrade=false;
	
	private Activity mactivity;
	
	private ProgressDialog progressDialog;
	
	private String updateUrl;
	
	private boolean upgrade;
	
	private String checkUrl;
	
	public CheckUpdate(Activity activity) {
		this.mactivity=activity;
	}
	
	/**
	 * 自己维护升级包，自己的升级检测地址
	 * @param url
	 */
	public void check(String url){
		// Must be set before the load starts, because doInBackground reads checkUrl.
		checkUrl=url;
		PellevelLoad.getAloneInstance(this).load(mactivity,false, 0);
	}
	
	/**
	 * 使用默认的升级包和检测地址
	 */
	public void check(){
		// The query string carries os, the ver field, and the map and merchantno properties as
		// build and project_id.
		checkUrl=StaticFeild.fgHost+"/sysinfo.json?os=android&ver="
			+StaticFeild.ver+"&build="+PellevelTools.getProperty("map")+"&project_id="+PellevelTools.getProperty("merchantno");
		PellevelLoad.getAloneInstance(this).load(mactivity,false, 0);
	}

	@Override
	public void doInUI(Object obj, int loadCode) {
		// A null result means the fetch threw or returned nothing, so the check ends silently
		// without calling noUpdate.
		if(obj==null){
			return;
		}
		try {
			String result=(String)obj;
			JSONObject jsonObj=new JSONObject(result);
			
			updateUrl=jsonObj.optString("upgrade_url");
			String ver=jsonObj.optString("version");
			// optString gives an empty string for a missing key, and parseBoolean is true only for
			// "true" in any case, so an absent flag counts as false.
			force_upgrade=Boolean.parseBoolean(jsonObj.optString("force_upgrade"));
			upgrade=Boolean.parseBoolean(jsonObj.optString("upgrade"));
			
			// Example: upgrade "false" and force_upgrade missing give false and false, so noUpdate
			// runs and no dialog is shown.
			if(!force_upgrade&&!upgrade){
				noUpdate();
				return;
			}
			String str="发现新版本"+ver+"，请更新！"+(force_upgrade?"\n若不更新将无法继续使用":"");
			new AlertDialog.Builder(mactivity)
				.setTitle("系统更新")
				.setMessage(str)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						progressDialog=ProgressDialog.show(mactivity, "提示", "正在下载请稍后...");
						new AsyncTask<String,Integer,InputStream>(){
							@Override
							protected InputStream doInBackground(String... params) {
								InputStream is=null;
								try {
									// 安装包在后台线程读完，主线程只写入文件
									is=new ByteArrayInputStream(PellevelTools.inputStreamTobyte(PellevelUrlConnection.getInputStream(mactivity, updateUrl,"GET")));
								} catch (Exception e) {
									// the failure is reported to the user in onPostExecute
									PellevelTools.writeLog(e);
								}
								return is;
							}	
							@Override
							protected void onPostExecute(InputStream result) {
								// Installing needs both mounted external storage and a non-null
								// download; otherwise the failure branch runs.
								if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)&&result!=null){
									// The package is saved at the external storage root, named by
									// the product property plus .apk.
									String fileName=Environment.getExternalStorageDirectory()+"/"+PellevelTools.getProperty("product")+".apk";
									PellevelTools.writeToSDcard(fileName, result);
									if(progressDialog!=null){
										progressDialog.dismiss();
									}
									Intent i=new Intent(Intent.ACTION_VIEW);
									try {
										i.setDataAndType(Uri.fromFile(new File(fileName)),"application/vnd.android.package-archive");
									} catch (Exception e) {
										e.printStackTrace();
									}
									mactivity.startActivity(i);
								}else{
									Toast.makeText(mactivity, "下载失败,请检查SD卡状态或网络连接！",Toast.LENGTH_LONG).show();
									if(!force_upgrade){// 非强制更新下载失败时继续使用
										progressDialog.dismiss();
										noUpdate();
										return;
									}
								}
								// Reached after the installer is launched or after a forced
								// download fails: the activity closes and the process is killed.
								mactivity.finish();
								android.os.Process.killProcess(android.os.Process.myPid());
							}
							}.execute(updateUrl);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// Cancelling a forced upgrade exits the app, while an optional one carries
						// on as if already up to date.
						if(force_upgrade){
							mactivity.finish();
							android.os.Process.killProcess(android.os.Process.myPid());
						}else{
							noUpdate();
						}
					}
				})
				.show();
		} catch (Exception e) {
			Toast.makeText(mactivity, "检查更新失败,请稍后再试!", Toast.LENGTH_LONG).show();
			// force_upgrade keeps its last value, which is false unless it was parsed before the
			// exception was thrown.
			if(force_upgrade){
				mactivity.finish();
			}else{
				noUpdate();
			}
			PellevelTools.writeLog(e);
		}
		
	}

	@Override
	public Object doInBackground(int loadCode) {
		String result = null;
		try {
			result = PellevelUrlConnection.getConnectionStr(mactivity, checkUrl, "GET");
		} catch (Exception e) {
			PellevelTools.writeLog(e);
		}
		return result;
	}
	
	/**
	 * 检测到系统为最新版本
	 */
	public abstract void noUpdate();
}
