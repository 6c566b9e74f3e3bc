/*
 * Runs queued commands one at a time on a background thread started by the constructor, lowest
 * priority value first. addData enqueues a command and wakes the thread if it is not running; run
 * waits on this object's monitor while the queue is empty. shutdown marks the scheduler DONE, then
 * clears and drops the queue, after which addData returns false.
 */
package com.quaronix.gbb.vo.serverjob;

import android.util.Log;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;

public class SubmitTransportSchedular implements Runnable {
	/**
	 * 此任务调度的初始状态
	 */
	public static final byte INIT = 0;
	/**
	 * 此任务调度正在运行状态
	 */
	public static final byte RUNNING = 1;
	/**
	 * 此任务调度等待状态
	 */
	public static final byte WITING = 2;
	/**
	 * 此任务调度完成状态(无法再添加新的任务)
	 */
	public static final byte DONE = 3;
	private volatile byte state = INIT;	
	/**
	 * Subtraction orders ascending, so a command with priority 2 is polled before one with 6.
	 */
	private Comparator<BaseCommand> comparator = new Comparator<BaseCommand>() {
		public int compare(BaseCommand lhs, BaseCommand rhs) {
			return lhs.priority - rhs.priority;
		}
	};
	private Queue<BaseCommand> jobs = new PriorityBlockingQueue<BaseCommand>(20,comparator);
	private BaseCommand currentJob;
	private Thread thread;

	public SubmitTransportSchedular() {
		thread = new Thread(this);
		thread.start();
	}
	
	public int getQueueNum() {
		return jobs.size();
	}

	public void delTask(int commandId) {
		Iterator<BaseCommand> iter = jobs.iterator();
		while (iter.hasNext()) {
			// Only the queued commands of this request type are removed.
			if (iter.next().getRequestType() == commandId) {
				iter.remove();
			}
		}
	}

	/**
	 * 添加数据到数据传输队列， 如果线程处于等待而后唤醒
	 * 
	 * @param data
	 *            加入数据传输队列的数据
	 * @return 返回加入数据传输队列是否成功
	 */
	public boolean addData(BaseCommand data) {
		if (state == DONE)
			return false;
		boolean result = jobs.add(data);
		// The wake-up is skipped while RUNNING, because the loop polls again after each command
		// anyway.
		if (state != RUNNING) {
			synchronized (this) {
				state = RUNNING;
				this.notifyAll();
			}
		}
		return result;
	}

	@Override
	public synchronized void run() {
		state = RUNNING;
		while (state != DONE) {
			Log.d("shinethread", "sumbitjobs="+jobs.isEmpty());
			if (jobs.isEmpty()) {
				try {
					state = WITING;
					// The emptiness check is repeated after state becomes WITING, so a job added
					// between the two checks is polled instead of waiting.
					if (jobs.isEmpty())
						wait();
					else
						state = RUNNING;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Set to null by shutdown; stops the loop before poll would throw.
			if (jobs == null)
				break;
			currentJob = jobs.poll(); // 优先
			if (currentJob != null) {
				try {
					currentJob.doCommand();
				} catch (Exception e) {
					Log.d("doCommandException", String.valueOf(e.getMessage()));
					currentJob.setState(BaseCommand.ERROR);
				}
			}
		}
	}

	public void cancelCommands(String sign) {
		Iterator<BaseCommand> iter = jobs.iterator();
		while (iter.hasNext()) {
			BaseCommand command = iter.next();
			// A command is cancelled when sign ends with its activity name.
			if (sign.endsWith(command.activityName)) {
				iter.remove();
			}
		}
	}

	public void shutdown() {
		state = DONE;
		
		// The running command's connection is closed before the monitor is taken, because run
		// keeps the monitor until that command returns.
		if(currentJob != null){
		 currentJob.shutdown();
		 BaseCommand.closeConnect(null, null, currentJob.connect);
		}
		
		// 在释放资源时，结束此dataThread
		// 如果线程处于阻塞状态，则无法处理完成的dataThread
		synchronized (this) {
			this.notifyAll();
			if (jobs != null) {
				jobs.clear();
			}
			jobs = null;
		}

		// 这样做可以在exit的时候释放子线程占用的资源.
		this.thread = null;
	}

	public boolean isEmpty() {
		return jobs.isEmpty();
	}
}
