/*
 * A daemon thread that starts itself when constructed, then wakes every timerPrecision ms to count
 * down registered objects and pass the expired ones to a callback. Callers add objects with
 * registerTimerObject. Each check lowers every entry's remaining time by one precision step,
 * removes the entries that reached zero or less, and hands them to onTimer in a single list. The
 * queue and the callback are shared between caller threads and the timer thread, so all access
 * goes through synchronized(this). The loop ends once the QuitFlagObject reports a quit request.
 */
package ndp.offline_common.utility;

import java.util.Hashtable;
import java.util.LinkedList;

import ndp.offline_common.app_logic.BasicAppLogic;
import ndp.offline_common.thread.QuitFlagObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 基于计时的辅助类
 * 
 */
public class BasicOnTimerHelper extends Thread {

	private static Log log = LogFactory.getLog(BasicOnTimerHelper.class);

	/** 退出标志对象 */
	protected QuitFlagObject		qfo = null;
	
	/** 计时器回调方法 */
	protected OnTimerCallback		onTimerCallback = null;
	/** 待检测的计时对象队列 */
	protected Hashtable<Object, TimerInfo>	timerQueue = null;
	
	/** 允许的计时器精度 */
	protected long					TIMER_PRECISION_MIN = 100L;		// 最小 100ms
	protected long					TIMER_PRECISION_MAX = 10000L;	// 最大 10s
	/**
	 * The constructor clamps this value to the range 100 to 10000 ms, so 50 becomes 100 and 20000
	 * becomes 10000. The same value sets both the sleep slice and the amount taken off each entry
	 * per check.
	 */
	protected long					timerPrecision = -1;			// 精度 ms
	
	/**
	 * 构造
	 */
	public BasicOnTimerHelper(QuitFlagObject qfo, OnTimerCallback onTimerCallback, long timerPrecision) {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}
		
		// 注册退出标志对象
		this.qfo = qfo;
		// 注册回调函数
		this.registerOnTimerCallback(onTimerCallback);
		// 设置检测精度
		this.timerPrecision = timerPrecision < TIMER_PRECISION_MIN ? TIMER_PRECISION_MIN 
										 : timerPrecision > TIMER_PRECISION_MAX ? TIMER_PRECISION_MAX
												 							    : timerPrecision;
		// The queue is built before start() is called, because run calls checkTimers, which
		// iterates timerQueue; if the thread started earlier, it could find a null queue.
		if (log.isDebugEnabled()) {
			log.debug("Timer precision (ms) = " + this.timerPrecision);
		}
		// 构造计时队列
		this.timerQueue = new Hashtable<Object, TimerInfo>();
		
		// 设置后台线程
		this.setDaemon(true);
		// 启动线程
		this.start();
	}

	/**
	 * 注册计时器对应的回调函数
	 */
	protected void registerOnTimerCallback(OnTimerCallback onTimerCallback) {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}
			
		synchronized(this) {
			// 注册回调函数
			this.onTimerCallback = onTimerCallback;
			if (log.isDebugEnabled()) {
				log.debug("Registed on-timer callback = " + this.onTimerCallback);
			}
		}
	}
			
	/**
	 * 注册计时对象
	 * @param obj			需要进行定时检测的对象, 必须唯一
	 * @param futureTime	计时超时时间, 单位ms; 通常为: System.currentTimeMillis() + maxReceiveMilliSec
	 */
	public void registerTimerObject(Object obj, long futureTime) {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}
		
		synchronized(this) {
			// 构造计时对象数据
			TimerInfo ti = new TimerInfo();
			ti.registerTime = System.currentTimeMillis();
			ti.futureTime = futureTime;
			// Expiry is counted in ticks, not wall-clock time. With futureTime = now + 250 and a
			// precision of 100, the remaining time goes 150, 50, -50, so the entry fires on the
			// third check, about 300 ms later. Registering the same key again replaces the old
			// entry and restarts its countdown, and a null key makes Hashtable.put throw
			// NullPointerException.
			ti.remainedTime = futureTime - ti.registerTime;
			// 注册到计时队列
			this.timerQueue.put(obj, ti);
			if (log.isDebugEnabled()) {
				log.debug("Registed timer object = " + obj.getClass().getName() + ";" + ti);
			}
		}
	}
	
	/**
	 * 计时对象定时检测
	 */
	protected void checkTimers() {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}
		
		synchronized(this) {
			// 检测结果对象列表
			LinkedList<Object> expiredObjs = null;

			// 逐一检测各计时对象
			for (Object obj : this.timerQueue.keySet()) {
				// 根据计时精度递减 
				TimerInfo ti = this.timerQueue.get(obj);
				// Each check assumes exactly one precision has passed; if sleeps or callbacks run
				// long, entries expire later than futureTime.
				ti.remainedTime -= timerPrecision;
				
				// 已超时
				if (ti.remainedTime <= 0) {
					if (expiredObjs == null) {
						expiredObjs = new LinkedList<Object>();
					}
					// Expired keys are collected first and removed after the loop, because
					// removing them from the Hashtable while iterating keySet would throw
					// ConcurrentModificationException.
					expiredObjs.add(obj);
				}
			}
			
			// 存在超时对象
			if (expiredObjs != null) {
				// 从计时队列中移除
				for (Object obj : expiredObjs) {
					this.timerQueue.remove(obj);
				}
				// 处理回调
				if (onTimerCallback != null) {
					// The callback runs while the lock is held, so a registerTimerObject call from
					// another thread waits until onTimer returns.
					onTimerCallback.onTimer(expiredObjs);
				} else {
					if (log.isWarnEnabled()) {
						log.warn("Registed on-timer callback handle is null.");
					}
				}
			}
		}
	}

	/** 计时线程 */
	@Override
	public void run() {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}
		
		if (log.isInfoEnabled()) {
			log.info("Start timer checking thread with time slice " + this.timerPrecision + " milliseconds...");
		}
		
		// The quit flag is checked both after the sleep and after the check, so a quit request
		// stops the loop before the next round of work or sleep.
		while (true) {
			// 延时
			BasicAppLogic.doTimeSliceSleep(this.qfo, this.timerPrecision);
			
			// 接收到退出请求, 退出循环
			if (this.qfo.isRequestQuit()) {
				break;
			}
			
			// 计时对象定时检测
			checkTimers();
			
			// 接收到退出请求, 退出循环
			if (this.qfo.isRequestQuit()) {
				break;
			}
		}
		
		if (log.isTraceEnabled()) {
			log.trace("Leave...");
		}
	}
	
	/**
	 * 定时器回调函数接口
	 */
	public interface OnTimerCallback {
		public void onTimer(LinkedList<Object> expiredObjs);
	}
	
	/**
	 * 计时对象管理信息
	 */
	protected class TimerInfo {
		// 注册时间(current milliseconds)
		public long		registerTime = -1;
		// 将来超时时间(current milliseconds)
		public long		futureTime = -1;
		// 剩余超时时间(ms) = futureTime - registerTime - 经过的时间
		public long		remainedTime = -1;

		/**
		 * 字符串显示
		 */
		public String toString() {
			StringBuilder zReturn = new StringBuilder();
			zReturn.append(this.registerTime);
			zReturn.append(";");
			// remainedTime is not included in this text.
			zReturn.append(this.futureTime);
			
			return zReturn.toString();
		}
	}
}
