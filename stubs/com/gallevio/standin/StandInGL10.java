// Stand-in for an OpenGL ES 1.x context (GL10) for runs without a GPU (the start and tests):
// a java.lang.reflect.Proxy whose glGenTextures hands out fresh names counting up from 1;
// every other call draws nothing and returns the default of its return type.
package com.gallevio.standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class StandInGL10
{
	public static GL10 create()
	{
		InvocationHandler handler = new InvocationHandler()
		{
			private int m_iNextTexture = 1;

			public Object invoke(Object proxy, Method method, Object[] args)
			{
				String name = method.getName();
				if (name.equals("glGenTextures") && args.length == 3 && args[1] instanceof int[])
				{
					int n = (Integer) args[0];
					int[] textures = (int[]) args[1];
					int offset = (Integer) args[2];
					for (int i = 0; i < n; i++)
						textures[offset + i] = m_iNextTexture++;
					return null;
				}
				if (method.getDeclaringClass() == Object.class)
				{
					if (name.equals("equals"))
						return proxy == args[0];
					if (name.equals("hashCode"))
						return System.identityHashCode(proxy);
					return "StandInGL10";
				}
				return defaultOf(method.getReturnType());
			}
		};
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, handler);
	}

	private static Object defaultOf(Class<?> type)
	{
		if (!type.isPrimitive() || type == void.class)
			return null;
		if (type == boolean.class)
			return false;
		if (type == char.class)
			return '\0';
		if (type == long.class)
			return 0L;
		if (type == float.class)
			return 0f;
		if (type == double.class)
			return 0d;
		if (type == byte.class)
			return (byte) 0;
		if (type == short.class)
			return (short) 0;
		return 0;
	}
}
