/*
 * Runs queued BaseCommand objects one at a time on a single background thread, always taking the
 * lowest priority value first through a PriorityBlockingQueue ordered by the comparator. addData1
 * inserts a command and wakes the worker. The synchronized run loop polls the head and executes
 * it, waiting on this object's monitor while the queue is empty. shutdown marks the schedular
 * DONE, stops the current command and drops the queue.
 */
package com.quaronix.gbb.vo.serverjob;

import android.util.Log;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 任务队列
 * 
 * 
 */
public class TransportSchedular implements Runnable {
	private BaseCommand currentJob;
	public static final byte INIT = 0;
	
	public static final byte RUNNING = 1;
	
	public static final byte WITING = 2;
	
	public static final byte DONE = 3;
	
	/**
	 * 执行命令队列
	 */
	private Queue<BaseCommand> jobs;

	public volatile byte state=0;
	
	private Comparator<BaseCommand> comparator = new Comparator<BaseCommand>() {
		public int compare(BaseCommand base1,BaseCommand base2)
		{
			// Example: priorities 3 and 1 give 1 - 3 = -2, so the priority-1 command is polled
			// first.
			return base1.priority - base2.priority;
		}
	};
	
	/**
	 * 循环线程
	 */
	private Thread thread;

	/**
	 * 初始化TransportSchedular的执行队列
	 */
	public TransportSchedular()
	{
		// 20 is only the initial capacity; the queue grows as needed.
		jobs = new PriorityBlockingQueue<BaseCommand>(20, comparator);
		// 循环线程
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * 队列中添加任务
	 * 
	 * @param data
	 * @return
	 */
	public boolean addData1(BaseCommand data) {
		boolean re;
		if (state==DONE) {
			re= false;
		} else {
			re=jobs.add(data);
			Log.d("Transport","jobsize="+jobs.size());
			
			// run holds this monitor except while inside wait, so this block only gets the lock
			// once the worker is waiting.
			if (state!=RUNNING) {
				synchronized (this) {  
					state=RUNNING;
					this.notifyAll();  
				}  
			}
			return re;
		}
		return re;
	}
	
	/**
	 * 队列,后台持续执行任务
	 */
	@Override
	public synchronized void run() {
		
		state=RUNNING;
		
		while (state!=DONE) {
			Log.d("shinethread","jobs="+jobs.isEmpty());
				if (jobs.isEmpty()) {
					try {
						state=WITING;
						// Re-tested because a command may arrive after the first check. In that
						// case state goes back to RUNNING and the loop polls the command without
						// waiting.
						if (jobs.isEmpty()) {
							wait();
						} else if (state==WITING) {
							state=RUNNING;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (jobs == null) {
					return;
				}
			// poll returns null when the queue is empty, and then doCommand is skipped.
			currentJob = jobs.poll();
			if (currentJob != null) {
				try {
					currentJob.doCommand();
				} catch (Exception e) {
					Log.d("doCommandException",""+e.toString());
				}
			}
		}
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
			it.remove();
		}
	}
	
	/**
	 * 关闭任务执行队列
	 */
	public void shutdown() {
		Log.d("线程队列","总等待线程="+countJob());
		state=DONE;
		if (currentJob!=null) {
			currentJob.shutdown();
			BaseCommand.closeConnect(null, null, currentJob.connect);
		}
		// As in addData1, this block can only enter once run is waiting or has returned.
		synchronized (this) {  
			this.notifyAll();  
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
