/*
 * Groups keywords that share one type and thesaurus. type, typeList and typeListValue are three
 * separate strings that nothing here keeps consistent.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of keywords of one type, with its thesaurus. The list starts empty.
 */
public class KeywordSet implements IsSerializable {

	/**
	 * These are plain strings with no duplicate or empty check, so the same keyword can be added
	 * twice.
	 */
	private List<String> keywords = new ArrayList<String>();
	private String type;
	private String typeList;
	private String typeListValue;
	private String thesaurus;
	/**
	 * Defaults to false, and a deleted set keeps its keywords.
	 */
	private boolean deleted;

	/**
	 * Returns the live list, so keywords are added by editing it.
	 */
	public List<String> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeList() {
		return typeList;
	}

	public void setTypeList(String typeList) {
		this.typeList = typeList;
	}

	public String getTypeListValue() {
		return typeListValue;
	}

	public void setTypeListValue(String typeListValue) {
		this.typeListValue = typeListValue;
	}

	public String getThesaurus() {
		return thesaurus;
	}

	public void setThesaurus(String thesaurus) {
		this.thesaurus = thesaurus;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
