/*
 * Finds the service host for the static publicId on an AsyncTask and reports it to the caller's
 * Handler as a Message whose obj is the host string or null. A cached host, if present, is posted
 * first. The host returned by the domain service is posted only when nothing was cached.
 * onPostExecute writes a fetched host back to the cache. publicId must be set before construction,
 * because the constructor starts the task at once; otherwise it only logs an error.
 */
package com.xxx.layout;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.xxx.resource.CacheStorage;

import java.io.InputStream;

import org.json.JSONObject;

public final class DomainFetchTask extends AsyncTask {
	public static String publicId;
	private Handler handler;

	public DomainFetchTask(Handler handler) {
		if (publicId != null && publicId.length() != 0) {
			this.handler = handler;
			execute();
		} else {
			Log.e("publicshID", "请输入正确的publicshID");
		}
	}

	private String requestDomain() {
		boolean notified = false;
		try {

			// 读取上次缓存的服务主机地址
			String cachedDomain = CacheStorage.getInstance().readString("publicid", publicId);
			if (cachedDomain!=null && cachedDomain.length()>0)
			{
				notifyDomain(cachedDomain);
				notified = true;
			}

			// 从服务器返回的数据中获取服务主机地址
			InputStream inputStream = LayoutLoader.openStream("http://domain-center.example/domain.php?id=" + publicId);
			// With no stream and no cache the caller gets null. With a cache, a null stream makes
			// the parse below throw, and the catch posts nothing more.
			if (inputStream == null && (cachedDomain == null || cachedDomain.length() == 0)) {
				notifyDomain(null);
				return null;
			}
			String data = LayoutLoader.readStream(inputStream);
			JSONObject jobj = new JSONObject(data);
			JSONObject info = jobj.getJSONObject("info");
			String domain = LayoutLoader.readString(info, "domain");
			if (notified==false && domain!=null && domain.length()>0)
			{
				notifyDomain(domain);
			}
			Log.i("RequestDomain", domain);
			// 返回对象
			return domain;
		} catch (Exception e) {
			e.printStackTrace();
			if (!notified) {
				notifyDomain(null);
			}
		}
		return null;
	}

	private void notifyDomain(String s) {
		Message message = new Message();
		message.obj = s;
		handler.sendMessage(message);
	}

	@Override
	protected final void onPostExecute(Object obj) {
		try {
			String s = (String) obj;

			// Only a non-empty fetched host replaces the cached one, so a failed fetch keeps the
			// previous entry.
			if (s != null&&s.length()>0 && CacheStorage.getInstance()!=null)
				CacheStorage.getInstance().writeString("publicid", publicId, s);
			super.onPostExecute(obj);
		} catch (Exception e) {

		}
	}

	protected final Object doInBackground(Object aobj[]) {
		return requestDomain();
	}
}
