package com.calmelio.ctm.android.call.gui;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Estimates pointer velocity as a moving average over about the last 0.1 seconds of move events.
 */
public class VelocityDetector {

	private static final int DEFAULT_SIZE = 16;

	private static final double MOVING_AVERAGE_INTERVAL = 0.1;
	
	private static class Velocity {

		/**
		 * Horizontal distance in pixels between last and previous touch move event.
		 */
		public float dx;
		
		/**
		 * Vertical distance in pixels between last and previous touch move event.
		 */
		public float dy;
		
		/**
		 * Time delta between last and previous touch move event.
		 */
		public double dt;

		public Velocity() {}

	}
	
	/**
	 * Shared static pool with no synchronization, so all detectors are expected to run on one
	 * thread.
	 */
	private static Stack<Velocity> s_pool = new Stack<Velocity>();

	static {
		for (int i = 0; i < DEFAULT_SIZE; ++i) {
			s_pool.push(new Velocity());
		}
	}
	
	/**
	 * An empty pool falls back to allocating, so the pool only grows past its initial 16.
	 */
	private static Velocity getVelocity() {
		try {
			return s_pool.pop();
		} catch (EmptyStackException e) {
			return new Velocity();
		}
	}
	
	private Deque<Velocity> m_deque = new ArrayDeque<Velocity>(DEFAULT_SIZE);
	
	/**
	 * The last position of the touch pointer.
	 */
	private float m_x;
	
	/**
	 * The last position of the touch pointer.
	 */
	private float m_y;
	
	/**
	 * The last timestamp of the touch pointer.
	 */
	private double m_t;
	
	/**
	 * The overall amount of pixels to move in all touch move events taken into account inside moving average interval.
	 */
	private float m_dx;
	
	/**
	 * The overall amount of pixels to move in all touch move events taken into account inside moving average interval.
	 */
	private float m_dy;
	
	/**
	 * The overall time delta of all touch move events taken into account inside moving average interval.
	 */
	private double m_dt;

	private void reset() {
		// Deque entries go back to the pool rather than being dropped.
		s_pool.addAll(m_deque);
		m_deque.clear();
		m_dx = 0;
		m_dy = 0;
		m_dt = 0;
	}
	
	public void onTouchDown(double t, float x, float y) {
		reset();
		m_x = x;
		m_y = y;
		m_t = t;
	}
	
	public void onTouchMove(double t, float x, float y) {
		final Velocity velocity = getVelocity();
		
		velocity.dx = x - m_x;
		velocity.dy = y - m_y;
		velocity.dt = t - m_t;
		
		m_x = x;
		m_y = y;
		m_t = t;

		m_deque.addLast(velocity);
		
		m_dx += velocity.dx;
		m_dy += velocity.dy;
		m_dt += velocity.dt;
		
		// make sure only touch movements inside moving average interval considered
		while (m_deque.size() > 1) {
			final Velocity head = m_deque.peekFirst();
			// Drops the oldest sample only if the rest still exceed the interval, so the window
			// stays just over 0.1 seconds.
			if (m_dt - head.dt > MOVING_AVERAGE_INTERVAL) {
				m_dx -= head.dx;
				m_dy -= head.dy;
				m_dt -= head.dt;
				
				m_deque.removeFirst();
				s_pool.add(head);
				
			} else {
				break;
			}
		}
	}
	
	public void onTouchUp(double t, float x, float y) {
		onTouchMove(t, x, y);
		
		// scale down the oldest touch move event so the overall time delta equals the moving average interval
		if (m_dt > MOVING_AVERAGE_INTERVAL) {
			final Velocity head = m_deque.peekFirst();
			
			m_dx -= head.dx;
			m_dy -= head.dy;
			m_dt -= head.dt;
			
			final double dt = MOVING_AVERAGE_INTERVAL - m_dt;
			final double ratio = dt / head.dt;
			head.dx *= ratio;
			head.dy *= ratio;
			head.dt = dt;
			
			m_dx += head.dx;
			m_dy += head.dy;
			m_dt += head.dt;
		}
	}
	
	public void onTouchTransfer(double t, float dx, float dy) {
		// The current position is shifted by the offset rather than replaced, so the next move
		// measures from the moved point.
		reset();
		m_x += dx;
		m_y += dy;
		m_t = t;
	}

	public float getVelocityX() {
		// Before any move, m_dt is zero and the result is NaN or infinite.
		return (float)(m_dx / m_dt);
	}

	public float getVelocityY() {
		return (float)(m_dy / m_dt);
	}
	
}
