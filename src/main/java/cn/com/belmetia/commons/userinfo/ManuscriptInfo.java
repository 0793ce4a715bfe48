/*
 * A plain JavaBean for one saved draft entry: an id string and its content, both null until set.
 */
package cn.com.belmetia.commons.userinfo;

/**
 * 草稿箱内容
 */
public class ManuscriptInfo {

	private String contentid;

	private String content;

	public String getContentid() {
		return contentid;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
