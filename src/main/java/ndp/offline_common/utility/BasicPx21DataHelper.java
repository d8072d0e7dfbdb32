package ndp.offline_common.utility;

import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Px21数据辅助类 
 * 
 */
public class BasicPx21DataHelper {

	private static Log log = LogFactory.getLog(BasicPx21DataHelper.class);
	
	//////////////////////////////////////////////////////////////////////////
	// SMPP长消息分隔协议
	//////////////////////////////////////////////////////////////////////////
	public static int	SMPP_SHORT_MESSAGE_UDH_LENGTH			= 6;	// UDH长度
	public static int	SMPP_SHORT_MESSAGE_UD_DCS0_MAX_LENGTH	= 153;	// DCS0下最大UD长度
	public static int	SMPP_SHORT_MESSAGE_UD_DCS8_MAX_LENGTH	= 134;	// DCS8下最大UD长度
	public static int	SMPP_SHORT_MESSAGE_SINGLE_DCS0_MAX_LENGTH	= 160;	// DCS0下单个最大Message数据长度
	public static int	SMPP_SHORT_MESSAGE_SINGLE_DCS8_MAX_LENGTH	= 140;	// DCS8下单个最大Message数据长度
	
	public static String  ADDRESS_TYPE_ALPHA		= "alpha";
	public static String  ADDRESS_TYPE_SHORT		= "short";
	public static String  ADDRESS_TYPE_TEL			= "tel";
	
	/**
	 * 基本方法, 拆分消息内容并返回
	 * @param originalMessage	原始消息字节数组
	 * @param dcs				0 或 8
	 * @param referenceNumber	多段消息的参考编号
	 * @return 每段带UDH的用户数据
	 */
	public static byte[][] splitMessageIntoMultipleUserData(byte[] originalMessage, 
			byte dcs, byte referenceNumber) throws Exception {
		byte[][]		zReturn = null;																// 最终返回值
		
		if (dcs == 0 || dcs == 8) {
			int		maxSlotLength = dcs == 0 ? SMPP_SHORT_MESSAGE_UD_DCS0_MAX_LENGTH 	// 统一MAX,获取对应长度
									 : SMPP_SHORT_MESSAGE_UD_DCS8_MAX_LENGTH;		//
			// A message of exactly 306 bytes at DCS 0 gives 2 slices of 153; 307 bytes gives 3
			// slices, the last of 1 byte.
			int		totalSliceNum = originalMessage.length / maxSlotLength;				// 总共要切的片数
			int		finalSlotLength = originalMessage.length % maxSlotLength;			// 最后一片的长度
		
			// 有余数, 则最后一片长度固定, 切片数加一
			if (finalSlotLength > 0) {
				totalSliceNum ++;
			}
			// 无余数, 则最后一片长度也为普通一片
			else {
				finalSlotLength = maxSlotLength;
			}
			
			// 初始化最终的返回值
			zReturn = new byte[totalSliceNum][];
			
			// 遍历原始消息,拆分
			int		orgMsgIndex = 0;	// 遍历原始消息内容的索引
			
			// Each slice gets a 6-byte concatenation header before its payload, so a full DCS 0
			// slice is 159 bytes.
			for (int i=0; i<totalSliceNum; i++) {
				// 普通一片
				// 最后一片
				int	sliceLength = SMPP_SHORT_MESSAGE_UDH_LENGTH + (i < totalSliceNum-1 ? maxSlotLength : finalSlotLength);
				zReturn[i] = new byte[sliceLength];
				
				// 填充UDH
				zReturn[i][0] = 0x05;	// UDHL (UDH长度): 5 bytes
				zReturn[i][1] = 0x00;	// IEIa (Information Element Identi-fier): SAR identifier: 0x00: concatenate short messages, 8-bit reference number
				zReturn[i][2] = 0x03;	// IEI length: the length of IEIa: 3 bytes
				zReturn[i][3] = referenceNumber;	// 8 bit reference number. This value is same for each short message which makes up the multi-part message
				// The count is stored in one byte, so more than 255 slices wraps and the header
				// becomes inconsistent.
				zReturn[i][4] = (byte)totalSliceNum;	// total slice num. This value is the number of short message in the complete message.
				zReturn[i][5] = (byte)(i+1);			// slice number.This value is sequence number of this short message withinthe complete message. If 0 then this is invalid.

				for (int j=SMPP_SHORT_MESSAGE_UDH_LENGTH; j<sliceLength; j++) {			
					zReturn[i][j] = originalMessage[orgMsgIndex++];
				}
			}
		} else {
			throw new Exception("Unsupported DCS = " + dcs);
		}
		
		return zReturn;
	}
	
	/**
	 * 拆分消息内容并返回
	 * @param originalMessage	完整消息内容
	 * @param dcs				0:默认编码, 8:UCS2(UTF-16BE)
	 * @param referenceNumber	此次多次发送请求的参考编号（可以一致）（1,2,3,4 etc.）
	 * @return
	 */
	public static byte[][] splitMessageIntoMultipleUserData(String originalMessage, 
			byte dcs /*0, 8*/, byte referenceNumber) throws Exception {
		byte[][]		zReturn = null;			// 最终返回值

		if (log.isTraceEnabled()) {
			log.trace("DCS = " + dcs);
			log.trace("Ref num = " + referenceNumber);
		}
		
		// 原始消息内容不为空(包括NULL或空字符串)
		if (originalMessage != null && !originalMessage.isEmpty()) {
			byte[]		originalMessageData = null;	// 原始消息内容字节数组

			// DCS为8时使用UTF-16BE编码
			if (dcs == 0x08) {
				try {
					originalMessageData = originalMessage.getBytes("UTF-16BE");
				} catch(Exception e) {
					if (log.isErrorEnabled()) {
						log.error("getBytes( \"UTF-16BE\" ) failed. Ignored exception = " + e, e);
					}
				}
			}
			// 其他DCS或编码失败时使用平台默认编码
			if (originalMessageData == null) {
				originalMessageData = originalMessage.getBytes();
			}
			
			if (log.isTraceEnabled()) {
				log.trace("Original message data length = " + originalMessageData.length);
			}
			
			// 无需切分
			if ((dcs == 0 && originalMessageData.length <= SMPP_SHORT_MESSAGE_SINGLE_DCS0_MAX_LENGTH)
					|| (dcs == 8 && originalMessageData.length <= SMPP_SHORT_MESSAGE_SINGLE_DCS8_MAX_LENGTH)) {
				zReturn = new byte[1][];
				zReturn[0] = originalMessageData;	// 单条发送
			}
			// 需要切分, 调用专用分片方法
			else {
				// Only DCS 0 and 8 reach here; any other value throws from the byte-array
				// overload.
				zReturn = BasicPx21DataHelper.splitMessageIntoMultipleUserData(originalMessageData, dcs, referenceNumber);
				if (log.isTraceEnabled()) {
					log.trace("Split User Data parts = " + zReturn.length);				
				}
			}
		} 
		// 无具体message内容
		else {
			// Null or empty input yields one part holding null, not an empty array, so callers
			// still send one message.
			zReturn = new byte[1][];
			zReturn[0] = null;
			if (log.isTraceEnabled()) {
				log.trace("Message data = null/empty");
			}
		}
		
		return zReturn;
	}

	/**
	 * Returns 8 as soon as any UTF-8 byte has its high bit set (any non-ASCII char), otherwise 0;
	 * a null message throws.
	 */
	public static byte getDCS(String msg) throws UnsupportedEncodingException {
		byte[]	bytes	= msg.getBytes("UTF-8");
		int		i;

		// 查找第一个非ASCII字节
		for (i=0; i<bytes.length; i++) {
			if ((bytes[i] & 0x80) != 0) {
				break;
			}
		}
		
		byte dcs = (byte)(i < bytes.length ? 0x08 : 0x00);

		if (log.isTraceEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append("DCS (message length / processed position) = ");
			sb.append(dcs);
			sb.append(" (");
			sb.append(bytes.length);
			sb.append(" / ");
			sb.append(i);
			sb.append(")");
			log.trace(sb);
		}
		
		return dcs;
	}
	
	/**
	 * Empty input, or one that is only the skipped prefix, counts as numeric. With both flags,
	 * "tel:" is skipped first and then a "+" right after it, so "tel:+65..." is numeric.
	 */
	public static boolean  isAddressNumeric(String address, boolean allowTelPrefix, boolean allowPlus) {
		boolean  zReturn = true;
		
		int i = 0;
		
		// 跳过可选前缀
		if (allowTelPrefix && address.startsWith("tel:")) {
			i += 4;
		}
		
		// 跳过可选+号
		if (allowPlus && address.startsWith("+", i)) {
			i ++;
		}
		
		// 检测剩余字符是否均为数字
		while (i < address.length()) {
			if (!Character.isDigit(address.charAt(i))) {
				zReturn = false;
				break;
			}
			i ++;
		}
		
		return zReturn;
	}

	public static String  getAddressType(String address, boolean allowTelPrefix, boolean allowPlus) {
		String zReturn = BasicPx21DataHelper.ADDRESS_TYPE_SHORT;
		
		// 是否为数字类型
		boolean  isNumeric = BasicPx21DataHelper.isAddressNumeric(address, allowTelPrefix, allowPlus);
		
		// 地址为数字
		if (isNumeric) {
			// 号码部分: 跳过isAddressNumeric所允许的前缀和+号
			String number = address;
			if (allowTelPrefix && number.startsWith("tel:")) {
				number = number.substring(4);
			}
			if (allowPlus && number.startsWith("+")) {
				number = number.substring(1);
			}
			
			// 地址类型是tel
			if (number.length() == 10 && number.startsWith("65")) {
				zReturn = BasicPx21DataHelper.ADDRESS_TYPE_TEL;
			} 
			// 其他数字地址为短号码
			else {
				zReturn = BasicPx21DataHelper.ADDRESS_TYPE_SHORT;			
			}
		}
		// 地址不为数字
		else {
			zReturn = BasicPx21DataHelper.ADDRESS_TYPE_ALPHA;			
		}
		
		return zReturn;
	}

	/**
	 * Returns {TON, NPI}: tel gives 1/1, alpha 5/0, anything else 3/3.
	 */
	public static byte[] getAdressTonNpi(String address, boolean allowTelPrefix, boolean allowPlus) {
		byte[]	zReturn = new byte[2];
		
		String	type = BasicPx21DataHelper.getAddressType(address, allowTelPrefix, allowPlus);
		if (type.equals(BasicPx21DataHelper.ADDRESS_TYPE_TEL)) {
			// type of number: international number
			// numeric plan indicator: ISDN (E163/E164) numbering plan indicator
			zReturn[0] = 0x01;
			zReturn[1] = 0x01;
		} else if (type.equals(BasicPx21DataHelper.ADDRESS_TYPE_ALPHA)) {
			// type of number: alphanumeric
			// numeric plan indicator: unknown
			zReturn[0] = 0x05;
			zReturn[1] = 0x00;
		} else {
			// type of number: network specific
			// numeric plan indicator: data (X.121)
			zReturn[0] = 0x03;
			zReturn[1] = 0x03;								
		}

		return zReturn;
	}
}
