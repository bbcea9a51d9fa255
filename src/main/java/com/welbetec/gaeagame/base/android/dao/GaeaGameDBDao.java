/*
 * Process-wide singleton over ORMLite DAOs for four tables: plain account records, Gaea account
 * records, Gaea "Twice" account records and union configuration rows. Every data method is
 * synchronized on the instance and catches every exception, printing it and then returning false,
 * null or nothing, so callers never see a database error directly. getInstance builds the DAOs
 * once from the application context. onDestroy drops the static reference so the next getInstance
 * builds a fresh instance. The "last record" lookups depend on the order in which the database
 * returns rows, because no query sets an ordering.
 */
package com.welbetec.gaeagame.base.android.dao;

import android.content.Context;

import com.welbetec.gaeagame.base.android.bean.GaeaGameAccount;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccount;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccountTwice;
import com.welbetec.gaeagame.base.android.bean.GaeaGameUnionConfig;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.base.sqlite.GaeaGameDBHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.util.List;

public class GaeaGameDBDao {
	/**
	 * String literals are interned, so any code synchronizing on the same literal shares this
	 * monitor.
	 */
	private static final String lock = "lock";
	public static GaeaGameDBDao dbDao;
	private GaeaGameDBHelper helper;
	private Dao<GaeaGameAccount, Integer> accountDao;
	private Dao<GaeaGameGaeaAccount, Integer> gaeaAccountDao;
	private Dao<GaeaGameGaeaAccountTwice, Integer> gaeaAccountTwiceDao;
	private Dao<GaeaGameUnionConfig, Integer> unionConfigDao;

	/**
	 * If any getDao call throws, that DAO and every later one stay null; methods using them then
	 * fail inside their own try and return their failure value.
	 */
	private GaeaGameDBDao(Context context) {
		helper = GaeaGameDBHelper.getInstance(context);
		try {
			accountDao = helper.getDao(GaeaGameAccount.class);
			gaeaAccountDao = helper.getDao(GaeaGameGaeaAccount.class);
			gaeaAccountTwiceDao = helper.getDao(GaeaGameGaeaAccountTwice.class);
			unionConfigDao = helper.getDao(GaeaGameUnionConfig.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes both the class monitor and the lock monitor before the null check, so two threads
	 * cannot both create an instance. The caller's context is replaced by its application context
	 * before it reaches the helper.
	 */
	public static synchronized GaeaGameDBDao getInstance(Context mContext) {
		synchronized (lock) {
			if (dbDao == null)
				dbDao = new GaeaGameDBDao(mContext.getApplicationContext());
			return dbDao;
		}
	}

	/**
	 * 删除本地记录内指定的一个藤蔓账号登录记录
	 * 
	 * @param userid
	 */
	public synchronized boolean deleteGaeaAccount(String userid) {
		try {
			DeleteBuilder<GaeaGameGaeaAccount, Integer> builder = gaeaAccountDao
					.deleteBuilder();
			Where<GaeaGameGaeaAccount, Integer> wr = builder.where();
			wr.eq("user_id", userid);
			// True only when exactly one row was removed; if two rows share the user id, both are
			// deleted and the method returns false, and if none match it also returns false.
			return builder.delete() == 1;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 删除本地记录内指定的一个藤蔓Twice账号登录记录
	 * 
	 * @param userid
	 */
	public synchronized boolean deleteGaeaAccountTwice(String userid) {
		try {
			DeleteBuilder<GaeaGameGaeaAccountTwice, Integer> builder = gaeaAccountTwiceDao
					.deleteBuilder();
			Where<GaeaGameGaeaAccountTwice, Integer> wr = builder.where();
			wr.eq("user_id", userid);
			// Same rule as deleteGaeaAccount: true only for exactly one deleted row.
			return builder.delete() == 1;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 删除本地记录内的藤蔓Twice账号登录记录
	 */
	public synchronized boolean deleteGaeaAccountTwices() {
		try {
			DeleteBuilder<GaeaGameGaeaAccountTwice, Integer> builder = gaeaAccountTwiceDao
					.deleteBuilder();
			// With no where clause this removes every row; it returns true only if the table held
			// exactly one row, so clearing an empty table or several rows gives false.
			return builder.delete() == 1;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 删除本地记录内的藤蔓账号登录记录
	 */
	public synchronized boolean deleteGaeaAccounts() {
		try {
			DeleteBuilder<GaeaGameGaeaAccount, Integer> builder = gaeaAccountDao
					.deleteBuilder();
			// Removes every Gaea account row; true only when the table held exactly one.
			return builder.delete() == 1;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 添加账号登录记录(本地)
	 * 
	 * @param account
	 *            帐号
	 * @param pwd
	 *            密码
	 */
	public synchronized void insertAccount(String type, String account,
			String pwd) {
		try {
			GaeaGameAccount gameAccount = new GaeaGameAccount();
			gameAccount.setType(type);
			gameAccount.setAccount(account);
			gameAccount.setPwd(pwd);

			// Always adds a new row; an existing record with the same account is not checked, so
			// repeated calls leave duplicates.
			accountDao.create(gameAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加藤蔓账号登录记录
	 * 
	 * @param account
	 *            帐号
	 * @param pwd
	 *            密码
	 * @param userId
	 *            藤蔓账号id
	 * @param accountType
	 *            账号类型（归属于哪种渠道）
	 */
	public synchronized void insertGaeaAccount(String type, String nick,
			String account, String pwd, String userId, String accountType, String accountLastInterface) {
		try {
			GaeaGameGaeaAccount gameAccount = new GaeaGameGaeaAccount();
			gameAccount.setType(type);
			gameAccount.setNick(nick);
			gameAccount.setAccount(account);
			gameAccount.setPwd(pwd);
			gameAccount.setUserId(userId);
			gameAccount.setAccountType(accountType);
			gameAccount.setAccountLastInterface(accountLastInterface);

			// No lookup first, so the same user id can be stored in several rows.
			gaeaAccountDao.create(gameAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加藤蔓Twice账号登录记录
	 * 
	 * @param account
	 *            帐号
	 * @param pwd
	 *            密码
	 * @param userId
	 *            藤蔓账号id
	 * @param accountType
	 *            账号类型（归属于哪种渠道）
	 */
	public synchronized void insertGaeaAccountTwice(String type, String nick,
			String account, String pwd, String userId, String accountType, String accountLastInterface) {
		try {
			GaeaGameGaeaAccountTwice gameAccount = new GaeaGameGaeaAccountTwice();
			gameAccount.setType(type);
			gameAccount.setNick(nick);
			gameAccount.setAccount(account);
			gameAccount.setPwd(pwd);
			gameAccount.setUserId(userId);
			gameAccount.setAccountType(accountType);
			gameAccount.setAccountLastInterface(accountLastInterface);

			// Like insertGaeaAccount, this always creates a new row.
			gaeaAccountTwiceDao.create(gameAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the account of an answered login, register or quick login: the record of the same
	 * name and type gets the new password (and user id, when given), else a new record is added.
	 * The account's status (3 after such an answer) is kept as its account type.
	 */
	public synchronized void insertOrUpdateGaeaAccounts(GaeaUserEntityRq account) {
		try {
			QueryBuilder<GaeaGameGaeaAccount, Integer> b = gaeaAccountDao
					.queryBuilder();
			// SelectArg binds the name and type as query parameters instead of pasting them into
			// the SQL text.
			b.where().eq("account", new SelectArg(account.getName())).and()
					.eq("type", new SelectArg(account.getType()));
			// Only the first matching row is updated when duplicates exist.
			GaeaGameGaeaAccount gameAccount = b.queryForFirst();
			if (gameAccount == null) {
				gameAccount = new GaeaGameGaeaAccount();
				gameAccount.setType(account.getType());
				// A new record takes the account name as its nick; an existing record keeps its
				// nick and account.
				gameAccount.setNick(account.getName());
				gameAccount.setAccount(account.getName());
			}
			gameAccount.setPwd(account.getPwd());
			// A null user id keeps the stored one, so an answer without an id does not erase a
			// known id.
			if (account.getUser_id() != null) {
				gameAccount.setUserId(account.getUser_id());
			}
			gameAccount.setAccountType(String.valueOf(account.getStatus()));

			// An existing row carries its id and is updated in place; a new object has no stored
			// id and is inserted.
			gaeaAccountDao.createOrUpdate(gameAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加联运配置
	 * 
	 * @param channel
	 *            渠道号
	 * @param number1
	 *            数据
	 * @param number2
	 *            数据
	 * @param number3
	 *            数据
	 */
	public synchronized void insertUnionConfig(String segment, String channel,
			String number1, String number2, String number3) {
		try {
			GaeaGameUnionConfig gameAccount = new GaeaGameUnionConfig();
			gameAccount.setSegment(segment);
			gameAccount.setChannel(channel);
			gameAccount.setNumber1(number1);
			gameAccount.setNumber2(number2);
			gameAccount.setNumber3(number3);

			// Always inserts; selectUnionConfig later picks the last of the rows returned for a
			// channel.
			unionConfigDao.create(gameAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查看是否有登录记录
	 */
	public synchronized boolean isNoAccount() {
		try {
			List<GaeaGameAccount> gameAccounts = accountDao.queryBuilder()
					.query();
			// A failed query falls through to false, which reads as "there are records".
			return gameAccounts.size() == 0 ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 查看是否有藤蔓登录记录
	 */
	public synchronized boolean isNoGaeaAccount() {
		try {
			List<GaeaGameGaeaAccount> gameAccounts = gaeaAccountDao
					.queryBuilder().query();
			return gameAccounts.size() == 0 ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 查看是否有指定藤蔓登录记录
	 */
	public synchronized boolean isNoGaeaAccountColumn(String userid) {
		try {
			QueryBuilder<GaeaGameGaeaAccount, Integer> b = gaeaAccountDao
					.queryBuilder();
			Where<GaeaGameGaeaAccount, Integer> wr = b.where();
			wr.eq("user_id", userid);
			List<GaeaGameGaeaAccount> gameAccounts = b.query();
			// True when no row has this user id; a query error yields false, the same as "found".
			return gameAccounts == null || gameAccounts.size() == 0 ? true
					: false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 查看是否有藤蔓Twice登录记录
	 */
	public synchronized boolean isNoGaeaAccountTwice() {
		try {
			List<GaeaGameGaeaAccountTwice> gameAccounts = gaeaAccountTwiceDao
					.queryBuilder().query();
			return gameAccounts == null || gameAccounts.size() == 0 ? true
					: false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 查看是否有指定联运配置
	 * 
	 * @param channel
	 *            渠道号
	 */
	public synchronized boolean isNoUnionConfigColumn(String segment,
													  String channel) {
		try {
			// Only number1 to number3 are loaded, and rows are matched by channel; the result is
			// used just for its count.
			List<GaeaGameUnionConfig> gameAccounts = unionConfigDao
					.queryBuilder().selectColumns("number1",
							"number2", "number3")
					.where().eq("channel", channel).query();
			return gameAccounts == null || gameAccounts.size() == 0 ? true
					: false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Not synchronized. After this the old instance's DAOs are null, so calls on a kept reference
	 * fail inside their try and return false or null, while getInstance builds a new instance.
	 */
	public void onDestroy() {
		dbDao = null;
		helper = null;
		accountDao = null;
		gaeaAccountDao = null;
		gaeaAccountTwiceDao = null;
		unionConfigDao = null;
	}

	/**
	 * 查看登录记录
	 */
	public synchronized List<GaeaGameAccount> selectAccounts() {
		try {
			// Returns null on error and an empty list when there are no rows, so callers must
			// check both.
			return accountDao.queryBuilder().query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查看最后一条藤蔓登录记录
	 */
	public synchronized GaeaGameGaeaAccount selectGaeaAccount() {
		try {
			List<GaeaGameGaeaAccount> gameAccounts = gaeaAccountDao
					.queryBuilder().query();
			if (gameAccounts != null && gameAccounts.size() > 0) {
				// "Last" is the final row in the order the database returned them; for example
				// rows with ids 1, 2, 3 in that order give the row with id 3.
				return gameAccounts.get(gameAccounts.size() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查看指定藤蔓登录记录
	 */
	public synchronized GaeaGameGaeaAccount selectGaeaAccount(String userid) {
		try {
			// With duplicates for one user id, the first row returned wins.
			GaeaGameGaeaAccount account = gaeaAccountDao.queryBuilder()
					.where().eq("user_id", userid)
					.queryForFirst();
			return account;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查看最后一条藤蔓Twice登录记录
	 */
	public synchronized GaeaGameGaeaAccountTwice selectGaeaAccountTwice() {
		try {
			List<GaeaGameGaeaAccountTwice> gameAccounts = gaeaAccountTwiceDao
					.queryBuilder().query();
			if (gameAccounts != null && gameAccounts.size() > 0) {
				// Same last-row rule as selectGaeaAccount.
				return gameAccounts.get(gameAccounts.size() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查看藤蔓Twice登录记录
	 */
	public synchronized List<GaeaGameGaeaAccountTwice> selectGaeaAccountTwices() {
		try {
			return gaeaAccountTwiceDao.queryBuilder().query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查看藤蔓登录记录
	 */
	public synchronized List<GaeaGameGaeaAccount> selectGaeaAccounts() {
		try {
			return gaeaAccountDao.queryBuilder().query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查看联运配置
	 * 
	 * @param channel
	 *            渠道
	 */
	public synchronized GaeaGameUnionConfig selectUnionConfig(String segment,
															  String channel) {
		try {
			List<GaeaGameUnionConfig> gameAccounts = unionConfigDao
					.queryBuilder().selectColumns("number1",
							"number2", "number3")
					.where().eq("channel", channel).query();
			if (gameAccounts != null && gameAccounts.size() > 0) {
				// When a channel has several rows, the last one returned is used, matching the
				// insert-then-read pattern of insertUnionConfig.
				return gameAccounts.get(gameAccounts.size() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 更新指定藤蔓登录记录
	 * 
	 * @param account
	 *            帐号
	 * @param pwd
	 *            密码
	 * @param userId
	 *            藤蔓id
	 * @param accountType
	 *            账号类型（归属于哪种渠道）
	 */
	public synchronized boolean updateGaeaAccount(int dataid, String type,
			String nick, String account, String pwd, String userId,
			String accountType, String accountLastInterface) {
		try {
			GaeaGameGaeaAccount gameAccount = new GaeaGameGaeaAccount();
			// The id picks the row; every other column is overwritten, including with null when a
			// null is passed. The result is true only when exactly one row matched, so an unknown
			// id gives false.
			gameAccount.setId(dataid);
			gameAccount.setType(type);
			gameAccount.setNick(nick);
			gameAccount.setAccount(account);
			gameAccount.setPwd(pwd);
			gameAccount.setUserId(userId);
			gameAccount.setAccountType(accountType);
			gameAccount.setAccountLastInterface(accountLastInterface);

			return gaeaAccountDao.update(gameAccount) == 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 更新指定藤蔓Twice登录记录
	 * 
	 * @param account
	 *            帐号
	 * @param pwd
	 *            密码
	 * @param userId
	 *            藤蔓id
	 * @param accountType
	 *            账号类型（归属于哪种渠道）
	 */
	public synchronized boolean updateGaeaAccountTwice(int dataid, String type,
			String nick, String account, String pwd, String userId,
			String accountType, String accountLastInterface) {
		try {
			GaeaGameGaeaAccountTwice gameAccount = new GaeaGameGaeaAccountTwice();
			// Same full overwrite by id as updateGaeaAccount, in the Twice table.
			gameAccount.setId(dataid);
			gameAccount.setType(type);
			gameAccount.setNick(nick);
			gameAccount.setAccount(account);
			gameAccount.setPwd(pwd);
			gameAccount.setUserId(userId);
			gameAccount.setAccountType(accountType);
			gameAccount.setAccountLastInterface(accountLastInterface);

			return gaeaAccountTwiceDao.update(gameAccount) == 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 更新指定联运配置
	 * 
	 * @param record
	 *            记录id
	 * @param channel
	 *            渠道号
	 * @param number1
	 *            数据
	 * @param number2
	 *            数据
	 * @param number3
	 *            数据
	 */
	public synchronized boolean updateUnionConfig(int record, String segment,
			String channel, String number1, String number2, String number3) {
		try {
			GaeaGameUnionConfig gameAccount = new GaeaGameUnionConfig();
			// Overwrites every column of the row with this id; true only when exactly one row was
			// updated.
			gameAccount.setId(record);
			gameAccount.setSegment(segment);
			gameAccount.setChannel(channel);
			gameAccount.setNumber1(number1);
			gameAccount.setNumber2(number2);
			gameAccount.setNumber3(number3);

			return unionConfigDao.update(gameAccount) == 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
