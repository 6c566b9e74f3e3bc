/*
 * Runs queued BaseCommand objects one at a time on a single background thread, which the
 * constructor starts at once. addData appends a command to the list and, if the worker is not
 * marked RUNNING, wakes it through notifyAll on the list's monitor. run waits on that same monitor
 * while the list is empty, then takes the oldest command and runs its doCommand outside the lock.
 * The byte state field is shared by callers and the worker. shutdown sets DONE, stops the running
 * command, wakes the worker, then clears and drops the list, so it must be the last call.
 */
package com.quaronix.gbb.vo.serverjob;

import android.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 任务队列
 * 
 * 
 */
public class TaskThread implements Runnable {
	/**
	 * The command the worker is running, or null between commands; shutdown reads it from another
	 * thread to stop that command.
	 */
	private BaseCommand currentJob;
	public static final byte INIT = 0;
	
	public static final byte RUNNING = 1;
	
	public static final byte WITING = 2;
	
	public static final byte DONE = 3;

	/**
	 * Starts at INIT; run sets RUNNING, an empty list sets WITING, and shutdown sets DONE, which
	 * ends the loop and makes addData return false.
	 */
	private byte state=0;
	
	private Comparator<BaseCommand> comparator = new Comparator<BaseCommand>() {
		public int compare(BaseCommand base1,BaseCommand base2)
		{
			return base1.priority - base2.priority;
		}
	};
	
	/**
	 * 循环线程
	 */
	private Thread thread;
	
	/**
	 * Pending commands in the order added; this same object is the monitor for wait and notifyAll.
	 */
	private List<BaseCommand> jobs;
	/**
	 * 启动循环线程
	 */
	public TaskThread()
	{
		jobs = new ArrayList<BaseCommand>();
		// 循环线程
		thread = new Thread(this);
		thread.start();
	}
	/**
	 * The given list becomes the queue itself, and the worker starts at once, so commands already
	 * in it are run.
	 */
	public TaskThread(List<BaseCommand> jobs) {
		this.jobs = jobs;
		// 循环线程
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * 添加任务到执行队列
	 * 
	 * @param data
	 * @return
	 */
	public boolean addData(BaseCommand data) {
		Log.d("线程","addData＝"+Thread.currentThread().getId()+"在运行");
		boolean re;
		if (state==DONE) {
			re= false;
		} else {
			re=jobs.add(data);
			Log.d("Transport","jobsize="+jobs.size());
			// Notifies only once the worker has left RUNNING, such as after it set WITING; setting
			// RUNNING here keeps later adds from notifying again.
			if (state!=RUNNING) {
				synchronized (jobs) {  
					state=RUNNING;
					jobs.notifyAll();  
				}  
			}
			Log.d("线程","addData＝"+Thread.currentThread().getId()+"已结束 ");
			return re;
		}
		return re;
	}
	
	/**
	 * 队列,后台持续执行任务
	 */
	public void run() {
		
		Log.d("线程","run threadid="+Thread.currentThread().getId()+"已启动");
		state=RUNNING;
		
		while (state!=DONE) {
			Log.d("shinethread","jobs="+jobs.isEmpty());
				synchronized (jobs) {
					// wait is called once, not in a loop; after waking, the isEmpty check below
					// decides whether there is a command to take.
					if (jobs.isEmpty()) {
						try {
							state=WITING;
							Log.d("线程","run threadid="+Thread.currentThread().getId()+"处于等待状态");
							jobs.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (jobs == null) {
						return;
					}
					if (!jobs.isEmpty()) {
						// remove(0) takes the oldest entry, so commands run first in, first out.
						currentJob = jobs.remove(0);
					}
				}
			if (currentJob != null) {
				try {
					Log.d("线程","run threadid="+Thread.currentThread().getId()+"执行"+currentJob.requestType);
					currentJob.doCommand();
				} catch (Exception e) {
					Log.d("doCommandException",""+e.toString());
					// An exception from doCommand marks that command ERROR, and the loop moves on
					// to the next one.
					currentJob.setState(BaseCommand.ERROR);
				}
				currentJob = null;
			}
		}
		Log.d("线程","run="+Thread.currentThread().getId()+"已结束");
	}

	/**
	 * 根据条件删除不需要的任务
	 * 
	 * @param activityName
	 * @param isCancelSelf
	 * @param isCancelAll
	 */
	public void cancelCommands(String activityName, boolean isCancelSelf,
			boolean isCancelAll) {
		if (jobs == null) {
			return;
		}
		Log.d("队列操作", "当前队列总任务数:" + jobs.size());
		for (Iterator<BaseCommand> it = jobs.iterator(); it.hasNext();) {
			BaseCommand e = it.next();
			if (isCancelAll) {
				Log.d("队列操作", "删除所有");
				it.remove();
			} else if (activityName.endsWith(e.activityName) && isCancelSelf) {
				Log.d("队列操作", "删除自己");
				it.remove();
			} else if (!activityName.endsWith(e.activityName) && !isCancelSelf) {
				Log.d("队列操作", "删除了除自己以外的所有指令");
				it.remove();
			}
		}
		Log.d("队列操作", "删除完毕");
	}

	/**
	 * 删除队列中的所有任务
	 * 
	 * @param activityName
	 */
	public void cancelCommands(String activityName) {
		for (Iterator<BaseCommand> it = jobs.iterator(); it.hasNext();) {
			BaseCommand e = it.next();
			activityName.endsWith(e.activityName);
			// Every command is removed, whatever its activityName.
			it.remove();
		}
	}
	
	/**
	 * 关闭任务执行队列
	 */
	public void shutdown() {
		Log.d("线程队列","总等待线程="+countJob());
		// DONE is set first so addData refuses new work and the loop exits once the worker wakes.
		state=DONE;
		if (currentJob!=null) {
			currentJob.shutdown();
			BaseCommand.closeConnect(null, null, currentJob.connect);
		}
		synchronized (jobs) {  
			// Wakes a waiting worker so it sees DONE.
			jobs.notifyAll();  
		}  
		thread = null;
		// 清空命令队列
		if (jobs != null) {
			jobs.clear();
		}
		Log.d("线程队列","杀死后线程数"+countJob());
		jobs = null;
	}
	
	public boolean isEmpty() {
		return jobs.isEmpty();
	}

	/**
	 * 计算当前队列中待执行的任务数
	 * 
	 * @return
	 */
	public int countJob() {
		return jobs.size();
	}

}
