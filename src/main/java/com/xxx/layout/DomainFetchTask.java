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
		boolean flag = false;
		try {

			// 读取上次缓存的服务主机地址
			Long t1 = System.currentTimeMillis();
			String string1 = CacheStorage.getInstance().readString("publicid", publicId);
			if (string1!=null && string1.length()>0)
			{
				notifyDomain(string1);
				flag = true;
			}
			Long t2 = System.currentTimeMillis();

			// 从服务器返回的数据中获取服务主机地址
			InputStream inputStream = null;
			inputStream = LayoutLoader.openStream("http://domain-center.example/domain.php?id=" + publicId);
			if (inputStream == null && (string1 == null || string1.length() == 0)) {
				notifyDomain(null);
				return null;
			}
			String data = LayoutLoader.readStream(inputStream);
			JSONObject jobj = new JSONObject(data);
			JSONObject info = jobj.getJSONObject("info");
			String s = LayoutLoader.readString(info, "domain");
			if (flag==false && s!=null && s.length()>0)
			{
				notifyDomain(s);
			}
			Log.i("RequestDomain", s);
			// 返回对象
			return s;
		} catch (Exception process) {
			process.printStackTrace();
			if (!flag) {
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
