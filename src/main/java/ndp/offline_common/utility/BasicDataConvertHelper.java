/*
 * Static helpers that turn a throwable's stack trace into text, print any object or array as a
 * string, pad strings to a length, and convert serializable objects to and from bytes with Java
 * serialization. The methods share no state, and any of them may be called alone in any order.
 * getObjectFromBytes reads the bytes that getBytesFromObject writes, and both return null when
 * given null.
 */
package ndp.offline_common.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * 
 * 基本类型数据转换辅助类
 * 
 */
public class BasicDataConvertHelper {
	
	/**
	 * 获取异常堆栈
	 */
	public static String getThrowableStackTrace(Throwable t) {
		String zReturn = null;
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The stack trace is printed into the PrintWriter, and the flush pushes any buffered text
		// into the StringWriter before it is read.
		t.printStackTrace(pw);
		pw.flush();
		zReturn = sw.toString();
		return zReturn;
	}
	
	/**
	 * 转换对象(含数组)成为字符串
	 */
	public static String  objectDeepToString(Object obj) {
		String zReturn = null;
		
		if (obj == null) {
			zReturn = "null";
		} 
		else {
			Class<?> clazz = obj.getClass();
			
			// Each primitive array type needs its own Arrays.toString overload, because a
			// primitive array is not an Object[] and casting it would throw ClassCastException.
			// The last branch handles object arrays, nested ones included, so new
			// Integer[][]{{1,2}} gives "[[1, 2]]".
			if (clazz.isArray()) {
				if (clazz == boolean[].class) {
					zReturn = Arrays.toString((boolean[])obj);
				} else if (clazz == byte[].class) {
					zReturn = Arrays.toString((byte[])obj);
				} else if (clazz == char[].class) {
					zReturn = Arrays.toString((char[])obj);
				} else if (clazz == double[].class) {
					zReturn = Arrays.toString((double[])obj);
				} else if (clazz == float[].class) {
					zReturn = Arrays.toString((float[])obj);
				} else if (clazz == int[].class) {
					zReturn = Arrays.toString((int[])obj);					
				} else if (clazz == long[].class) {
					zReturn = Arrays.toString((long[])obj);					
				} else if (clazz == short[].class) {
					zReturn = Arrays.toString((short[])obj);						
				} else {
					zReturn = Arrays.deepToString((Object[])obj);									
				}
			} else {
				zReturn = obj.toString();	
			}
		}
		
		return zReturn;
	}

	/**
	 * 自动填充字符串
	 * @param srcStr		原字符串
	 * @param finalLen		目标长度
	 * @param paddingChar	填充字符
	 * @param isPrepadding	是否开头填充
	 */
	public static String  padString(String srcStr, int finalLen, char paddingChar, boolean isPrepadding) {
		StringBuffer zReturn = new StringBuffer(srcStr);
		
		// One character is added per pass until the length reaches finalLen, so "7", 3, '0', true
		// gives "007". A string that is already finalLen or longer is returned unchanged, never
		// cut.
		while (zReturn.length() < finalLen) {
			if (isPrepadding) {
				zReturn.insert(0, paddingChar);  
			} else {
				zReturn.append(paddingChar);
			}
		}
		
		return zReturn.toString();
	}
	
	/**
	 * 从对象中获取字节序列
	 * 
	 * @param obj
	 *            指定对象
	 * @return 字节序列
	 */
	public static byte[] getBytesFromObject(Object obj) throws IOException {
		byte[] zReturn = null;

		if (obj != null) {
			// 字节输出流存取已经被序列化的对象
			ByteArrayOutputStream baos = null;
			// 序列化流包装
			ObjectOutputStream oos = null;

			// 初始化并获取字节序列
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			// 序列化对象
			oos.writeObject(obj);
			// Closing flushes the ObjectOutputStream's buffered data into baos; calling
			// toByteArray before this could return incomplete bytes.
			oos.close();
			// 返回结果
			zReturn = baos.toByteArray();
		}

		return zReturn;
	}

	/**
	 * 从序列化字节序列中获取对象
	 * 
	 * @param bytes
	 *            指定字节序列
	 * @return 对象
	 */
	public static Object getObjectFromBytes(byte[] bytes) throws IOException, ClassNotFoundException {
		Object zReturn = null;

		if (bytes != null) {
			// 字节输入流获取已经被序列化的对象
			ByteArrayInputStream bais = null;
			// 反序列化流
			ObjectInputStream ois = null;

			// 初始化并获取对象
			bais = new ByteArrayInputStream(bytes);
			// Only the first serialized object in the array is read and returned.
			ois = new ObjectInputStream(bais);
			// 反序列化对象
			zReturn = ois.readObject();
		}

		return zReturn;
	}
	
	/**
	 * 获取异常对应的堆栈数据
	 */
	public static String  getExceptionStackTrace(Exception e) {
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
	    e.printStackTrace(pw);
	    return sw.toString();
	}
}
