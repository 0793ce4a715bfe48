package cn.com.belmetia.commons;

/**
 * The TokenInfo of the request the current thread serves; DeleteLogHandler records deletes only
 * while one is set.
 */
public class DeleteTokenThread {

	/**
	 * One slot per thread; a pooled request thread keeps its value until remove is called.
	 */
	private static final ThreadLocal<TokenInfo> TOKEN_INFO = new ThreadLocal<>();

	public static void set(TokenInfo tokenInfo) {
		TOKEN_INFO.set(tokenInfo);
	}

	public static TokenInfo get() {
		return TOKEN_INFO.get();
	}

	public static void remove() {
		TOKEN_INFO.remove();
	}
}
