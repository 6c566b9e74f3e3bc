/*
 * Runs queued BaseCommand jobs one at a time on its own thread, which the constructor starts.
 * addData puts a job into a priority queue guarded by jobLock and wakes the worker if it is idle,
 * and run polls the lowest priority value first. cancelCommands drops queued jobs by activity
 * name, and shutdown stops the loop, closes the current job's connection and throws away the
 * queue.
 */
package com.quaronix.gbb.vo.serverjob;

import java.util.Comparator;
import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * 下载事务调度器
 */
public class DownLoadTransportSchedular implements Runnable {

	/**
	 * These are the values of state; only run, addData and shutdown change it.
	 */
	public static final byte INIT = 0;

	public static final byte RUNNING = 1;

	public static final byte WITING = 2;

	public static final byte DONE = 3;

	private BaseCommand currentJob;

	public byte state = 0;

	private Comparator<BaseCommand> comparator = new Comparator<BaseCommand>() {

		@Override
		public int compare(BaseCommand lhs, BaseCommand rhs) {
			// Smaller values come out first: a job with priority 2 runs before one with priority
			// 6.
			return lhs.priority - rhs.priority;
		}
	};

	private Queue<BaseCommand> jobs = new PriorityQueue<BaseCommand>(20, comparator);

	private final Object jobLock = new Object();

	private Thread thread;

	public DownLoadTransportSchedular() {
		thread = new Thread(this);
		thread.start();
	}

	public boolean addData(BaseCommand data) {
		// After shutdown the job is refused and false is returned.
		if (state == DONE) {
			return false;
		}
		boolean flag;
		boolean wake;
		synchronized (jobLock) {
			flag = jobs.add(data);
			// Only an idle worker is woken; while a job is running, the loop picks up the new job
			// on its next pass.
			wake = state != RUNNING;
		}
		if (wake) {
			// run holds this monitor except inside wait(), so this block cannot run between run
			// setting WITING and calling wait, and no wakeup is lost.
			synchronized (this) {
				state = 1;
				notifyAll();
			}
		}
		return flag;
	}

	@Override
	public synchronized void run() {
		state = RUNNING;
		while (state != DONE) {
			boolean empty;
			synchronized (jobLock) {
				empty = jobs.isEmpty();
				if (empty) {
					state = WITING;
				}
			}
			if (empty) {
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// shutdown sets jobs to null after waking the thread, so this check ends the loop.
			if (jobs == null) {
				break;
			}
			synchronized (jobLock) {
				currentJob = jobs.poll();
			}
			try {
				if (currentJob != null) {
					currentJob.doCommand();
				}
			} catch (Exception e) {
				// A job that throws is marked ERROR, and the loop moves on to the next job.
				currentJob.setState(BaseCommand.ERROR);
			}

		}
	}

	/**
	 * 终止相同相同Activity的任务
	 */
	public void cancelCommands(String activityName) {
		synchronized (jobLock) {
			Iterator<BaseCommand> iterator = jobs.iterator();
			while (iterator.hasNext()) {
				BaseCommand command = iterator.next();
				// A job matches when the given name ends with its activityName; only queued jobs
				// are removed, never currentJob.
				if (activityName.endsWith(command.activityName)) {
					iterator.remove();
				}
			}
		}
	}

	public void shutdown() {
		state = DONE;
		// The running job is told to stop and its connection is closed, so a blocked request
		// returns early.
		if (currentJob != null) {
			currentJob.shutdown();
			BaseCommand.closeConnect(null, null, currentJob.connect);
		}
		synchronized (this) {
			notifyAll();
		}
		thread = null;
		if (jobs != null) {
			jobs.clear();
		}
		jobs = null;
	}

	public boolean isEmpty() {
		return jobs.isEmpty();
	}

}
