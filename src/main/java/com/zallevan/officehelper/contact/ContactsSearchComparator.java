/*
 * Sorts contact search results by match rank, taking the better of name and English name, then by
 * Chinese collation of name. The keyword is lowercased once in the constructor and compared
 * against lowercased names.
 */
package com.zallevan.officehelper.contact;

import com.zallevan.officehelper.model.Contacts;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 通讯录搜索结果排序：姓名与关键字完全相同的在前，其次姓名以关键字开头，再次姓名包含关键字，
 * 其余（号码、拼音、职务匹配）在后；同一档内按姓名的中文顺序排列
 */
public class ContactsSearchComparator implements Comparator<Contacts> {

	private final String criteria;
	private final Collator collator = Collator.getInstance(Locale.CHINA);

	public ContactsSearchComparator(String criteria) {
		this.criteria = criteria == null ? "" : criteria.toLowerCase(Locale.getDefault());
	}

	@Override
	public int compare(Contacts lhs, Contacts rhs) {
		int rank0 = rank(lhs);
		int rank1 = rank(rhs);
		if (rank0 != rank1) {
			return rank0 < rank1 ? -1 : 1;
		}
		String name0 = lhs.getName() == null ? "" : lhs.getName();
		String name1 = rhs.getName() == null ? "" : rhs.getName();
		return collator.compare(name0, name1);
	}

	/**
	 * Takes the better of the two name ranks; e.g. keyword "li", a name with no match (3) and
	 * English name "Lily" (1) give rank 1.
	 */
	private int rank(Contacts contacts) {
		int best = 3;
		best = Math.min(best, rank(contacts.getName()));
		best = Math.min(best, rank(contacts.getEnName()));
		return best;
	}

	private int rank(String name) {
		// An empty keyword puts every contact in rank 3, so the order falls back to name collation
		// alone.
		if (name == null || criteria.length() == 0) {
			return 3;
		}
		String lower = name.toLowerCase(Locale.getDefault());
		if (lower.equals(criteria)) {
			return 0;
		}
		if (lower.startsWith(criteria)) {
			return 1;
		}
		if (lower.contains(criteria)) {
			return 2;
		}
		return 3;
	}
}
