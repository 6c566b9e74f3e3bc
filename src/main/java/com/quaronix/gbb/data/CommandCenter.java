/*
 * A singleton Observable that routes commands and broadcasts their results. getInstace creates it
 * once from a non-null context, records whether external storage is mounted, and registers the
 * context as an observer when the context implements Observer. dispatchCommand builds a Command
 * when none is given, attaches the data handler matching the command id, and queues the command on
 * the submit schedular (communicate ids) or the thread pool. The data handlers are created lazily
 * by their getters. BaseDatas later broadcasts results through setChanged and notifyObservers on
 * this instance.
 */
package com.quaronix.gbb.data;

import android.app.Service;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.quaronix.gbb.R;
import com.quaronix.gbb.activity.MyApplication;
import com.quaronix.gbb.utils.SDFiletools;
import com.quaronix.gbb.vo.serverjob.BaseCommand;
import com.quaronix.gbb.vo.serverjob.Command;
import com.quaronix.gbb.vo.serverjob.CommandIm;
import com.quaronix.gbb.vo.serverjob.FindCommand;
import com.quaronix.gbb.vo.serverjob.SubmitTransportSchedular;
import com.quaronix.gbb.vo.serverjob.ThreadPool;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * 被观察者，请求结果由本对象通知给注册的观察者，相当于广播站
 */
public class CommandCenter extends Observable
{
	/**
	 * These handlers are created on first use by their getters, so code should read them through
	 * the getters rather than the fields.
	 */
	private CommunicateDatas communicateDatas;
	private ConfigDatas configDatas;
	private FirstPageDatas firstPageDatas;
	private Context context;
	private ThreadPool mThreadPool;
	private FindDatas findDatas;
	private LoginDatas loginDatas;
	private SubmitTransportSchedular submintTransportSchedular;

	private static CommandCenter CommandCenterInstance;

	public static CommandCenter getInstace(Context context)
	{
		if (CommandCenterInstance == null)
		{
			// Only the creating call needs a context; later calls may pass null to get the
			// existing instance.
			if (context == null)
			{
				throw new IllegalArgumentException("The context can't be null at the fisrt creat CommandCenter;");
			}
			// The instance keeps the application context, not the caller's, both here and at each
			// later call below.
			CommandCenterInstance = new CommandCenter(MyApplication.getInstance().getApplicationContext());

			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				// SD卡正确插入
				ConfigDatas.hasSDCard = true;
			}
			else
			{
				// 未插SD卡或者未识别该SD卡
				ConfigDatas.hasSDCard = false;

				// The toast uses the caller's context, which is not null here because of the check
				// above.
				Toast.makeText(context, R.string.sdcard_no_toast, Toast.LENGTH_SHORT).show();
			}
		}
		if (context != null)
		{
			CommandCenterInstance.context = MyApplication.getInstance().getApplicationContext();
			if (context instanceof Observer)
			{
				// When DELETEOBSERVER is "0", a non-Service context first clears every registered
				// observer, so it replaces the earlier screens. A Service is only added.
				// addObserver ignores an observer that is already registered.
				if ("0".equals(ConfigDatas.DELETEOBSERVER) && !(context instanceof Service))
				{
					CommandCenterInstance.deleteObservers();
				}
				CommandCenterInstance.addObserver((Observer) context);
			}
		}
		return CommandCenterInstance;
	}

	/**
	 * Removes one observer from the singleton; the others stay registered.
	 */
	public void deleteObsever(Observer o)
	{
		CommandCenterInstance.deleteObserver(o);
	}

	private CommandCenter(Context context)
	{
		this.context = context;
		configDatas = new ConfigDatas();
		mThreadPool = new ThreadPool();
		submintTransportSchedular = new SubmitTransportSchedular();

	}

	public ConfigDatas getConfigDatas()
	{
		if (configDatas == null)
			configDatas = new ConfigDatas();
		return configDatas;
	}

	public LoginDatas getLoginDatas()
	{
		if (loginDatas == null)
			loginDatas = new LoginDatas();
		return loginDatas;
	}

	public FirstPageDatas getFirstPageDatas()
	{
		if (firstPageDatas == null)
		{
			firstPageDatas = new FirstPageDatas();
		}
		return firstPageDatas;
	}

	public FindDatas getFindDatas()
	{
		if (findDatas == null)
		{
			findDatas = new FindDatas();
		}
		return findDatas;
	}

	public CommunicateDatas getCommunicateInfoDatas()
	{
		if (communicateDatas == null)
			communicateDatas = new CommunicateDatas();
		return communicateDatas;
	}

	public void dispatchCommand(int cmdId)
	{

		dispatchCommand(cmdId, null);
	}

	/**
	 * Example: id 2003 gets FirstPageDatas and goes to the thread pool; 6002 gets CommunicateDatas
	 * and returns the submit schedular's result; an unlisted id such as 9999 gets no handler and
	 * goes to the thread pool.
	 */
	public boolean dispatchCommand(int cmdId, BaseCommand command)
	{
		if (command == null)
		{
			// pageName is Class.toString of the stored context, i.e. "class " followed by its full
			// class name; the expected end command is 0.
			command = getCommand(cmdId, context.getClass().toString(), 0);
		}
		switch (cmdId)
		{
			// login
			case 1001:
			case 1002:
			case 1003:
			case 1004:
			case 1005:
			case 1006:
			case 1007:
			case 1008:
				command.addObserver(getLoginDatas());
				break;
			// firstpage
			case 2001:
			case 2002:
			case 2003:
			case 2004:
			case 2005:
			case 2008:
			case 2009:
			case 3001:
			case 3002:
			case 3003:
			case 5001:
			case 5002:
			case 5003:
			case 5004:
			case 5005:
			case 5006:
				command.addObserver(getFirstPageDatas());
				break;
			// find
			case 4001:
			case 4002:
			case 4003:
			case 4004:
			case 4005:
			case 4006:
			case 4007:
			case 4008:
				command.addObserver(getFindDatas());
				break;

			// communicate，走提交队列
			case 6001:
			case 6002:
			case 6003:
			case 6005:
				command.addObserver(getCommunicateInfoDatas());
				// Returns early, so communicate commands never reach the thread pool.
				return submintTransportSchedular.addData(command);
			default:
				break;
		}
		// 其余命令加入线程池分发
		return mThreadPool.addData(command);

	}

	public FindCommand getFindCommand(int cid, String pageName, int expEndCommand)
	{
		try
		{
			// Any constructor exception is printed and null is returned, so callers must check the
			// result; getCommand and getCommandIm behave the same way.
			FindCommand resultCommand = new FindCommand(cid, configDatas, pageName, expEndCommand, context);
			return resultCommand;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public Command getCommand(int cid, String pageName, int expEndCommand)
	{
		try
		{
			Command resultCommand = new Command(cid, configDatas, pageName, expEndCommand, context);

			return resultCommand;

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public CommandIm getCommandIm(int cid, String pageName, int expEndCommand)
	{
		try
		{
			CommandIm resultCommand = new CommandIm(cid, configDatas, pageName, expEndCommand, context);
			return resultCommand;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public Context getContext()
	{
		return context;
	}

	// 写入notiy方法的时候调用
	@Override
	synchronized protected void setChanged()
	{
		// Overriding keeps the method protected but declares it in this package, so BaseDatas in
		// the same package can call setChanged before notifyObservers.
		super.setChanged();
	}

	/**
	 * 清除本地的媒体文件和HTML文件
	 */
	public boolean clearLocalData()
	{
		boolean bolResult;
		try
		{
			// Deletes the media folder and then the HTML folder under the card root; an exception
			// from either step makes the method return false.
			File cacheFile = new File(SDFiletools.getCardRoot(getContext()) + ConfigDatas.MEDIAPATH);
			SDFiletools.deleteFile(cacheFile);
			cacheFile = new File(SDFiletools.getCardRoot(getContext()) + ConfigDatas.HTMLPATH);
			SDFiletools.deleteFile(cacheFile);
			bolResult = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			bolResult = false;
		}
		return bolResult;
	}
}
