package com.dc.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.lang.StringUtils;

/**
 * 身份证号码合法性验证，支持15位和18位证件号码。<br>
 * 身份证的国标（GB11643-1999）：<br>
 * <table>
 * <tr>
 * <th>
 * 位数</th>
 * <th>
 * 长度</th>
 * <th>
 * 属性</th>
 * <th>
 * 名称</th>
 * <th>
 * 代表含义</th>
 * </tr>
 * <tr>
 * <td>
 * 1-6</td>
 * <td>
 * 6</td>
 * <td>
 * N</td>
 * <td>
 * 户籍登记地行政区划代码</td>
 * <td>
 * PRC标准行政区划代码</td>
 * </tr>
 * <tr>
 * <td>
 * 7-14</td>
 * <td>
 * 8</td>
 * <td>
 * 日期</td>
 * <td>
 * 出生日期</td>
 * <td>
 * YYYYMMDD</td>
 * </tr>
 * <tr>
 * <td>
 * 15-17</td>
 * <td>
 * 3</td>
 * <td>
 * N</td>
 * <td>
 * 顺序码</td>
 * <td>
 * 顺序码（男单女双）</td>
 * </tr>
 * <tr>
 * <td>
 * 18</td>
 * <td>
 * 1</td>
 * <td>
 * N</td>
 * <td>
 * 校验码</td>
 * <td>
 * 前17位与加权因子按位相乘，乘积之和除以11取余数，按余数查表得到校验码</td>
 * </tr>
 * </table>
 */
public class CertIdValidator {
	/**
	 * 老一代身份证（证件号码15位全部为数值）
	 */
	public static final int ID_NUM_V1 = 15;
	/**
	 * 国标规定的新一代证件号码（18位的证件号码，含最后的校验码） <br>
	 * 最后一位校验码的运算方法：<br>
	 * <br>
	 * 1) 从左到右取前17位数字，分别乘以加权因子W[i]：<br>
	 * <br>
	 * W={7,9,10,5,8,4,2,1,6,3,7,9,10,5,8,4,2,1}<br>
	 * <br>
	 * 2) 求乘积之和S<br>
	 * <br>
	 * 3) 计算S除以11的余数M<br>
	 * <br>
	 * 4) 根据余数M查下表得到校验码Y：<br>
	 * <br>
	 * M: 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10<br>
	 * **************************************<br>
	 * Y: 1, 0, X, 9, 8, 7, 6, 5, 4, 3, 2<br>
	 * <br>
	 */
	public static final int ID_NUM_V2 = 18;

	/**
	 * 籍登记地行政区划代码
	 * <p>
	 */
	private String admRegNo = null;

	/**
	 * 出生年月日
	 */
	private String birthday = null;

	/**
	 * 顺序码
	 */
	private String seq = null;

	/**
	 * 校验码
	 */
	private String checkCode = null;

	/**
	 * 
	 * 证件号码的版本类型 ，{@link #ID_NUM_V1} 表示老一代类型的证件号码，{@link #ID_NUM_V2}
	 * 表示二代证件号码。
	 */
	private int idType = ID_NUM_V2;

	private static final int[] W = { 0x7, 0x9, 0xa, 0x5, 0x8, 0x4, 0x2, 0x1, 0x6, 0x3, 0x7, 0x9, 0xa, 0x5, 0x8, 0x4,
			0x2, 0x1 };
	/**
	 * ID validate code verify
	 */
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	/**
	 * 把所有的域都转换成字符数组，以便统一运算
	 * 
	 * @return char[]
	 */
	public char[] toCharArray() {
		// For a 15-digit number the check code is left out, giving a 15-char array; only 18-char
		// arrays may be passed to calcCheckCode.
		StringBuilder buf = new StringBuilder();
		buf.append(admRegNo);
		buf.append(birthday);
		buf.append(seq);
		if (idType == ID_NUM_V2) {
			buf.append(checkCode);
		}
		return buf.toString().toCharArray();
	}

	/**
	 * 检查证件号码的合法性，即证件号码是否合法
	 * 
	 * @return boolean
	 */
	public static boolean isValid(String idNo) {
		CertIdValidator idNum = CertIdValidator.parseCertIdValidator(idNo);

		if (idNum != null) {
			if (idNum.isValid()) {
				return true;
			}

		}
		return false;
	}

	/**
	 * 检查证件号码的合法性，即证件号码是否合法
	 * <p>
	 * 
	 * @return boolean
	 */
	public boolean isValid() {
		if (idType != ID_NUM_V1 && idType != ID_NUM_V2) {
			return false;
		}
		if (StringUtils.isEmpty(admRegNo) || admRegNo.length() != 6 || !StringUtils.isNumeric(admRegNo)) {
			// invalid admreg no。
			return false;
		}
		if (StringUtils.isEmpty(birthday) || !StringUtils.isNumeric(birthday)) {
			// invalid birthday。
			return false;
		}
		SimpleDateFormat sdf = null;
		if (idType == ID_NUM_V1) {
			if (birthday.length() != 6) {
				// invalid birthday。
				return false;
			}
			// Non-lenient parsing rejects impossible dates such as month 13 or February 30 instead
			// of rolling them over.
			sdf = new SimpleDateFormat("yyMMdd");
			sdf.setLenient(false);
		} else {
			if (birthday.length() != 8) {
				// invalid birthday。
				return false;
			}
			sdf = new SimpleDateFormat("yyyyMMdd");
			sdf.setLenient(false);
		}
		try {
			sdf.parse(birthday);
		} catch (ParseException e) {
			return false;
		}

		if (StringUtils.isEmpty(seq) || seq.length() != 3 || !StringUtils.isNumeric(seq)) {
			// invalid seq。
			return false;
		}
		if (idType == ID_NUM_V2) {
			// Only an upper-case 'X' is accepted as a letter check code; 'x' fails.
			if (StringUtils.isEmpty(checkCode) || checkCode.length() != 1
					|| (!StringUtils.isNumeric(checkCode) && checkCode.charAt(0) != 'X')) {
				// invalid checkCode。
				return false;
			}
			// 二代算法验证合法性
			char[] charArr = toCharArray();
			char code = CertIdValidator.calcCheckCode(charArr);
			// Comparison is against the stored 18th character, so the computed code must match
			// exactly, including case.
			if (code != charArr[17]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 计算Id的校验码
	 * 
	 * @param idNo
	 *            id num
	 * @return 校验码字符
	 */
	public static char calcCheckCode(char[] idNo) {
		if (idNo == null || idNo.length != ID_NUM_V2) {
			throw new IllegalArgumentException("身份证号的长度必须为18位。");
		}
		for (int i = 0; i < ID_NUM_V2 - 1; i++) {
			// The same prefix check runs on every pass; any non-digit among the first 17 throws
			// before the sum is taken.
			if (!StringUtils.isNumeric((new String(idNo)).substring(0, ID_NUM_V2 - 1))) {

				throw new IllegalArgumentException("身份证号的的前17位必须是数字。");
			}
		}
		int a = 0;
		int w = 0;
		int sum = 0;

		for (int i = 0; i < ID_NUM_V2 - 1; i++) {
			a = (idNo[i] - '0');
			w = W[i];
			sum += a * w;

		}
		// Worked example: a weighted sum of 200 gives 200 % 11 = 2, which maps to 'X'.
		return CertIdValidator.CHECK_CODES[sum % 11];
	}

	/**
	 * 字符串转为 证件号码对象CertIdValidator
	 * 
	 * @param idNo
	 * @return
	 */
	public static CertIdValidator parseCertIdValidator(String idNo) {
		// Lengths other than 15 or 18 give null, which the static isValid reports as invalid.
		if ((idNo == null) || StringUtils.isEmpty(idNo)) {
			return null;
		}
		int len = idNo.length();
		if (len == ID_NUM_V1) {
			CertIdValidator idNum = new CertIdValidator();
			idNum.setIdType(ID_NUM_V1);
			idNum.setAdmRegNo(idNo.substring(0, 6));
			idNum.setBirthday(idNo.substring(6, 12));
			idNum.setSeq(idNo.substring(12, 15));
			return idNum;
		} else if (len == ID_NUM_V2) {
			CertIdValidator idNum = new CertIdValidator();
			idNum.setIdType(ID_NUM_V2);
			idNum.setAdmRegNo(idNo.substring(0, 6));
			idNum.setBirthday(idNo.substring(6, 14));
			idNum.setSeq(idNo.substring(14, 17));
			idNum.setCheckCode(idNo.substring(17, 18));
			return idNum;
		}
		return null;
	}

	/**
	 * 获取 the admRegNo.
	 * 
	 * @return Returns the admRegNo
	 */
	public String getAdmRegNo() {
		return admRegNo;
	}

	/**
	 * 设置 the admRegNo.
	 * 
	 * @param admRegNo
	 *            The admRegNo to set.
	 */
	public void setAdmRegNo(String admRegNo) {
		this.admRegNo = admRegNo;
	}

	/**
	 * 获取 the birthday.
	 * 
	 * @return Returns the birthday
	 */
	public String getBirthday() {
		return birthday;
	}

	/**
	 * 设置 the birthday.
	 * 
	 * @param birthday
	 *            The birthday to set.
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * 获取 the seq.
	 * 
	 * @return Returns the seq
	 */
	public String getSeq() {
		return seq;
	}

	/**
	 * 设置 the seq.
	 * 
	 * @param seq
	 *            The seq to set.
	 */
	public void setSeq(String seq) {
		this.seq = seq;
	}

	/**
	 * 获取 the checkCode.
	 * 
	 * @return Returns the checkCode
	 */
	public String getCheckCode() {
		return checkCode;
	}

	/**
	 * 设置 the checkCode.
	 * 
	 * @param checkCode
	 *            The checkCode to set.
	 */
	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}

	/**
	 * 获取idType
	 * 
	 * @return idType {@link #idType}
	 */
	public int getIdType() {
		return idType;
	}

	/**
	 * 设置idType
	 * 
	 * @param idType
	 *            {@link #idType}
	 */
	public void setIdType(int idType) {
		this.idType = idType;
	}

	public static void main(String[] args) {
		String id1 = "32010219830913383X";// true
		String id2 = "320102830913383";// true
		System.out.println(CertIdValidator.isValid(id1));
		System.out.println(CertIdValidator.isValid(id2));

	}
}
