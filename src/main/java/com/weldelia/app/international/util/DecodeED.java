/*
 * Turns a hex string into bytes, decrypts them with DES in CBC mode using a fixed key and IV, and
 * returns the text. getPar and getFee each decrypt again and cut one piece out of that text.
 */
package com.weldelia.app.international.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DecodeED {
	public static String decodeED(String ed) {
		String result = "";
		try {
			byte[] desKey = {0, 0, 0, 0, 0, 0, 0, 0};
			byte[] desIV = {0, 0, 0, 0, 0, 0, 0, 0};
			// Two hex digits make one byte, and the length is halved with floor, so an odd
			// trailing digit is dropped: "0A1" gives the single byte 10.
			byte[] inputByteArray = new byte[ed.length()/2];
			for(int x=0;x<ed.length()/2;x++){
				int i = Integer.parseInt(ed.substring(x*2,x*2+2), 16);
				inputByteArray[x] = (byte)i;
			}


			//解密算法,使用加密算法中所使用的参数、算法实例化一个新的Cipher.
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

			// 创建一个DESKeySpec对象
			DESKeySpec desKeySpec = new DESKeySpec(desKey);

			// 创建一个密匙工厂，然后用它把DESKeySpec对象转换成一个SecretKey对象
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

			// 用密匙初始化Cipher对象 IV偏移量
			IvParameterSpec iv = new IvParameterSpec(desIV);
			cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

			// 执行解密操作
			byte[] retByte = cipher.doFinal(inputByteArray);
			result = new String(retByte);
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		return result;
	}
	
	public static String getPar(String ed){
		String result = decodeED(ed);
		// The decrypted text must contain a comma; otherwise indexOf gives -1 and substring
		// throws.
		return result.substring(0, result.indexOf(','));
	}
	
	public static String getFee(String ed){
		String result = decodeED(ed);
		// Returns the text between the last slash and the last hash: for "a/12#" this is
		// substring(2, 4), which is "12".
		return result.substring(result.lastIndexOf("/") + 1, result.lastIndexOf("#"));
	}
}
