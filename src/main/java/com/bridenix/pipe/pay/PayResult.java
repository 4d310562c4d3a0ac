/*
 * The constructor scans the raw string once and keeps resultStatus and result. Other keys such as
 * memo are skipped, and a null or unmatched string leaves both null.
 */
package com.bridenix.pipe.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the string that Alipay's PayTask.pay returns, shaped like
 * resultStatus={9000};memo={...};result={...}. A value may itself hold ';', so a value ends only
 * where the next key={ starts or the text ends.
 */
public class PayResult {

	/**
	 * The lazy value group stops at the first '}' that is followed by ";key={" or by the end.
	 * Example: resultStatus={9000};memo={a;b};result={ok} gives 9000, a;b and ok. DOTALL lets a
	 * value run across lines.
	 */
	private static final Pattern ENTRY = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		Matcher m = ENTRY.matcher(rawResult);
		while (m.find()) {
			if (m.group(1).equals("resultStatus")) {
				resultStatus = m.group(2);
			} else if (m.group(1).equals("result")) {
				result = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
