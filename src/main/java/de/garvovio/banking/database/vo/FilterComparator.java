/*
 * Groups the comparison enums used by the filter entities, one per kind of criterion. Each
 * constant carries a short display string returned by getVisual.
 */
package de.garvovio.banking.database.vo;

public interface FilterComparator {
	public enum Bank {
		EQUAL("=");
		
		private final String visual;
		private Bank(String visual) {
			this.visual = visual;
		}
		public String getVisual() {
			return visual;
		}
	}
	
	public enum Amount {
		GREATER(">"),
		LESS("<"),
		EQUAL("="),
		BETWEEN("-");
		
		private final String visual;
		private Amount(String visual) {
			this.visual = visual;
		}
		public String getVisual() {
			return visual;
		}
	}
	
	public enum SendState {
		EQUAL("="),
		UNEQUAL("!=");
		
		private final String visual;
		private SendState(String visual) {
			this.visual = visual;
		}
		public String getVisual() {
			return visual;
		}
	}
	
	public enum PaymentType {
		EQUAL("="),
		UNEQUAL("!=");
		
		private final String visual;
		private PaymentType(String visual) {
			this.visual = visual;
		}
		public String getVisual() {
			return visual;
		}
	}
	
	/**
	 * FetchScheduleFilter.setFetcherComparator(int) maps ordinals onto these constants, so their
	 * order is part of the stored meaning. The visuals here are single letters rather than
	 * operator symbols.
	 */
	public enum Text {
		CONTAINS("c"),
		CONTAINS_NOT("n"),
		STARTS_WITH("s"),
		ENDS_WITH("e");
		
		private final String visual;
		
		private Text(String visual) {
			this.visual = visual;
		}
		
		public String getVisual() {
			return visual;
		}
	}
	
	/**
	 * BETWEEN comes first here, unlike Amount, so the two enums' ordinals do not line up.
	 */
	public enum Date {
		BETWEEN("-"),
		EQUAL("="),
		GREATER(">"),
		LESS("<");
		
		private final String visual;
		
		private Date(String visual) {
			this.visual = visual;
		}
		
		public String getVisual() {
			return visual;
		}
	}
}
