/*
 * Groups fixed integer codes as enums: screen orientation, mode type, how a view is enabled, and
 * page numbers; each constant carries its code and getValue returns it.
 */
package com.torvadex.format;

public class Keys {
	
	public enum ScreenOrientation {
		Portrait(0),
		Landscape(1);
		
		private int value;
		private ScreenOrientation(int value) {
			this.value = value;
		}
		
		public final int getValue() {
			return this.value;
		}
		
	}

	
	/**
	 * Codes start at 1, not 0 as in ScreenOrientation and EnableViews.
	 */
	public enum ModeType {
		EnglishBook(1),
		Exam(2),
		Choice(3);
		
		private int value;
		private ModeType(int value) {
			this.value = value;
		}
		
		public final int getValue() {
			return this.value;
		}

	}
	
	public enum EnableViews {
		gone(0),
		Optional(1),
		Required(2);
		private int value;
		private EnableViews(int value) {
			this.value = value;
		}
		
		public final int getValue() {
			return this.value;
		}
	}
	
	public enum PageNo {
		
		FirstView(0),
		MainmenuView(1),
		ExamView(2),
		/**
		 * EventsChoice uses 99, so the codes are not contiguous and ordinal() cannot stand in for
		 * getValue().
		 */
		EventsChoice(99);
		
		private int value;
		private PageNo(int value) {
			this.value = value;
		}
		public final int getValue() {
			return this.value;
		}
	}
}
