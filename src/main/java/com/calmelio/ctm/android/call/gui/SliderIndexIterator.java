/*
 * Yields every index from min to max once, starting at index and alternating outward: min 0, max
 * 4, index 2 gives 2, 1, 3, 0, 4.
 */
package com.calmelio.ctm.android.call.gui;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class SliderIndexIterator implements Iterator<Integer>
{
	public SliderIndexIterator(int min, int max, int index)
	{
		m_range = (max - min) + 1;
		m_index = index;
		m_count = 0;
		m_sign = -1;
		m_min = min;
		m_max = max;
	}

	@Override
	public boolean hasNext()
	{
		return m_count < m_range;
	}

	@Override
	public Integer next()
	{
		if (m_count >= m_range)
			throw new NoSuchElementException("The next index is outside of the iterator's range.");

		m_count += 1;

		int rv = m_index;
		int index = m_index + m_count * m_sign;
		
		// Past an edge, keep the sign and step one toward the other side, so min 0, max 4, index 0
		// gives 0, 1, 2, 3, 4.
		if (index > m_max)
			m_index--;
		else
		if (index < m_min)
			m_index++;
		else
		{
			m_index = index;
			m_sign = -m_sign;
		}
		return rv;
	}

	@Override
	public void remove()
	{
		throw new UnsupportedOperationException();
	}

	private int m_range;
	private int m_index;
	private int m_count;
	private int m_sign;
	private int m_min;
	private int m_max;
}
