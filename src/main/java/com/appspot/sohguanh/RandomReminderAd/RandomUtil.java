/*
 * Wraps one java.util.Random that can be reseeded and hands out bounded random integers.
 */
package com.appspot.sohguanh.RandomReminderAd;

import java.util.Random;

class RandomUtil
{
	private Random m_random;
		
	RandomUtil()
	{
		m_random = new Random();
	}
	
	public void seedIt(long seed)
	{
		m_random.setSeed(seed);
	}
	
	public int getRandInt(int maxSize)
	{
		return m_random.nextInt(maxSize);
	}
}
