/*
 * Keeps HTTP cookies in a database table through ActiveAndroid so they survive restarts, acting as
 * the Apache HttpClient cookie store that RemoteService.Builder attaches. addCookie inserts or
 * updates a row keyed by domain, path and name. getCookies rebuilds every row for HttpClient to
 * match against each request. Cookies without an expiry are stored with the largest long value, so
 * clearExpired keeps them and only clear or clearCookies removes them.
 */
package com.norlanix.wangpu.model;

import com.activeandroid.Cache;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

@Table(name = "cookies")
public class SqlliteCookie extends InternalModel implements CookieStore {

    @Column(name = "path")
    public String path;

    @Column(name = "domain")
    public String domain;

    @Column(name = "expiry_data")
    public Long expiryData;

    @Column(name = "name")
    public String name;

    @Column(name = "value")
    public String value;

    @Column(name = "version")
    public Integer version;

    @Column(name = "comment")
    public String comment;

    @Column(name = "login")
    public String login;

    /**
     * Saves a new row immediately; addCookie calls this only when no row with the same domain,
     * path and name exists.
     */
    private static SqlliteCookie create(String path, String domain, Long expiryData, String name, String value,
                                        Integer version,String comment) {
        SqlliteCookie sqlliteCookie = new SqlliteCookie();
        sqlliteCookie.path = path;
        sqlliteCookie.domain = domain;
        sqlliteCookie.expiryData = expiryData;
        sqlliteCookie.name = name;
        sqlliteCookie.value = value;
        sqlliteCookie.version = version;
        sqlliteCookie.comment = comment;
        sqlliteCookie.save();
        return sqlliteCookie;
    }

    @Override
    public void addCookie(Cookie cookie) {
        long exp;
        if (cookie.getExpiryDate() == null) {
            exp = Long.MAX_VALUE;
        } else {
            exp = cookie.getExpiryDate().getTime();
        }

        // Rows are keyed by domain, path and name. A match updates the value and the expiry,
        // keeping the stored version and comment.
        SqlliteCookie sqlliteCookie = new Select().from(SqlliteCookie.class).where("domain = ? AND path = ? AND name = ?",
                cookie.getDomain(), cookie.getPath(), cookie.getName()).executeSingle();
        if (sqlliteCookie == null) {
            create(cookie.getPath(), cookie.getDomain(), exp, cookie.getName(), cookie.getValue(),
                    cookie.getVersion(), cookie.getComment());
        } else {
            new Update(SqlliteCookie.class).set("value = ?, expiry_data = ?", cookie.getValue(), exp).where("domain = ? AND path = ? AND name = ?",
                    cookie.getDomain(), cookie.getPath(), cookie.getName()).execute();
        }
    }

    @Override
    public void clear() {
        // Removes every row with raw SQL on this model's table. clearCookies does the same through
        // a query and needs no instance.
        Cache.openDatabase().execSQL("DELETE FROM " + mTableInfo.getTableName());
    }

    @Override
    public boolean clearExpired(Date date) {
        // Deletes rows whose expiry is strictly earlier than date, so a row expiring at 1000 ms
        // stays for date 1000 and goes for 1001. It returns true without counting the rows
        // removed.
        new Delete().from(SqlliteCookie.class).where("expiry_data < ?", date.getTime()).execute();
        return true;
    }

    public static void clearCookies() {
        new Delete().from(SqlliteCookie.class).execute();
    }

    @Override
    public List<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<>();
        // Returns every stored row, expired or not, and HttpClient then filters by domain, path
        // and expiry when choosing cookies for a request.
        List<SqlliteCookie> sqlliteCookies = new Select().from(SqlliteCookie.class).execute();
        for (SqlliteCookie storedCookie : sqlliteCookies) {
            BasicClientCookie cookie = new BasicClientCookie(storedCookie.name, storedCookie.value);
            cookie.setDomain(storedCookie.domain);
            cookie.setPath(storedCookie.path);
            // A row stored with Long.MAX_VALUE becomes a date far in the future, so it is never
            // treated as expired.
            cookie.setExpiryDate(new Date(storedCookie.expiryData));
            cookie.setComment(storedCookie.comment);
            cookies.add(cookie);
        }
        return cookies;
    }
}
