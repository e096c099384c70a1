/*
 * Reversibly encodes URL parameters by XORing each UTF-8 byte with a repeating key,
 * Base64-encoding the result and prefixing a two-character tag. The tag is "01" for the first
 * parameter and "02" for the second, and each parameter has its own key. Each decrypt method drops
 * the tag, decodes the Base64 and XORs with the same key. Null or empty input comes back
 * unchanged, and an encoding failure returns null. Callers share one stateless instance.
 */
package com.norsaren.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class EncryptUtils {
	private static final String CHARSET = "utf-8";
	private static final String PWD_KEY = "YOUR_PWD_KEY";
	private static final String PWD_KEY_RETURN = "YOUR_PWD_KEY_RETURN";
	
	private static final EncryptUtils instance = new EncryptUtils();

	/*
	 * 类内提供唯一实例，可以使用 EncryptUtils.getInstance()获得实例
	 */
	public static EncryptUtils getInstance(){
		return instance;
	}
			
	/**
	 * 加密url第一个参数
	 */
	public String encryptUrlParam1(String param){
		String encryptParam = param;
		if(param != null && !param.isEmpty()){
			try {
				byte[] KEY = PWD_KEY.getBytes(CHARSET);
				byte[] encrypt = param.getBytes(CHARSET);

				byte[] newByte = new byte[encrypt.length];
				for(int i=0;i<newByte.length;i++){
					// The key index wraps with i % KEY.length, so with a 4-byte key, byte index 4
					// reuses key byte 0.
					newByte[i] = (byte) (encrypt[i] ^ KEY[i % KEY.length ]);
				}
				
				byte[] result = Base64Utils.encode(newByte);
				// The tag sits outside the Base64 text, and decryption strips it off.
				encryptParam = "01"+new String(result);
			} catch (UnsupportedEncodingException e) {
				System.out.println(e);
				encryptParam = null;
			}
		}
		return encryptParam;
	}
	
	/**
	 * 解析url第一个参数
	 */
	public String decryptUrlParam1(String param){
		String dencryptParam = param;
		
		if(param != null && !param.isEmpty()){
			try {
					// Drops the two-character tag, whatever its value, before decoding.
					byte[] encrypted = Base64Utils.decode(param.substring(2));
					
					byte[] KEY = PWD_KEY.getBytes(CHARSET);

					byte[] newByte = new byte[encrypted.length];
					for(int i=0;i<newByte.length;i++){
						newByte[i] = (byte) (encrypted[i] ^ KEY[i % KEY.length ]);
					}
					// XOR is its own inverse, so the same key restores the original UTF-8 bytes.
					dencryptParam = new String(newByte,CHARSET);
			} catch (IOException e) {
				e.printStackTrace();
				dencryptParam = null;
			}
		}
		return dencryptParam;
	}
	
	/**
	 * 加密url第二个参数
	 */
	public String encryptUrlParam2(String param){
		String encryptParam = param;
		if(param != null && !param.isEmpty()){
			try {
				byte[] KEY = PWD_KEY_RETURN.getBytes(CHARSET);
				byte[] encrypt = param.getBytes(CHARSET);

				byte[] newByte = new byte[encrypt.length];
				for(int i=0;i<newByte.length;i++){
					newByte[i] = (byte) (encrypt[i] ^ KEY[i % KEY.length ]);
				}
				
				byte[] result = Base64Utils.encode(newByte);
				// Same scheme as the first parameter, with the second key and tag "02".
				encryptParam = "02"+new String(result);
			} catch (UnsupportedEncodingException e) {
				System.out.println(e);
				encryptParam = null;
			}
		}
		return encryptParam;
	}
	
	/**
	 * 解析url第二个参数
	 */
	public String decryptUrlParam2(String param){
		String dencryptParam = param;
		
		if(param != null && !param.isEmpty()){
			try {
					byte[] encrypted = Base64Utils.decode(param.substring(2));
					
					byte[] KEY = PWD_KEY_RETURN.getBytes(CHARSET);

					byte[] newByte = new byte[encrypted.length];
					for(int i=0;i<newByte.length;i++){
						newByte[i] = (byte) (encrypted[i] ^ KEY[i % KEY.length ]);
					}
					dencryptParam = new String(newByte,CHARSET);
			} catch (IOException e) {
				e.printStackTrace();
				dencryptParam = null;
			}
		}
		return dencryptParam;
	}
}
