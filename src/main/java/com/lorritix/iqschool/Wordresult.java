/*
 * Holds one question record: title, four choices, answer, level, kind and view, success and error
 * counts.
 */
package com.lorritix.iqschool;

public class Wordresult {
	Integer test_id;
	String title;
	String choice1;
	String choice2;
	String choice3;
	String choice4;
	Integer ans;
	Integer id;
	Integer level;
	Integer kind;
	Integer viewcount;
	Integer successcount;
	Integer errorcount; 
}
