/*
 * Holds process-wide static state for the signed-in user and sets up the app at start. onCreate
 * first reads the environment from an asset file and copies the stored profile into the static
 * fields, which may set the remote base URL. It then configures the shared image loader and
 * ActiveAndroid. The static fields live only in memory, and setUserProfile refills them from
 * preferences when a login is stored.
 */
package com.norlanix.wangpu;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.model.User;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class WifunApplication extends Application {

	private static final String CURRENT_ENVIRONMENT = "current_env";
	private static final String ENV_DEVELOPMENT = "development";
	private static final String ENV_PRODUCTION = "production";
	
	/**
	 * Environment name read from environment.properties. It stays null if that file cannot be
	 * read, and then isDevelopment and isProduction both return false.
	 */
	private static String env;

	private static String login;
	private static String tempLogin;
	private static Integer userId;
	private static String username;
	private static String enterpriseName;
	private static String userAvatar;
	
	private static String createdAt;

	@Override
	public void onCreate() {
		super.onCreate();
		detectEnvironment();
		initImageLoader(getApplicationContext());
		ActiveAndroid.initialize(this);
	}
	
	/**
	 * Loads run on six threads at below-normal priority, newest request first, with disk cache
	 * files named by MD5 and one cached size per image in memory.
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.threadPoolSize(6)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Counterpart to the ActiveAndroid.initialize call in onCreate.
		ActiveAndroid.dispose();
	}
	
	public static String getCreatedAt() {
		return createdAt;
	}

	public static void setCreatedAt(String createdAt) {
		WifunApplication.createdAt = createdAt;
	}

	public static String getUserAvatar() {
		return userAvatar;
	}

	public static void setUserAvatar(String userAvatar) {
		WifunApplication.userAvatar = userAvatar;
	}

	public static String getTempLogin() {
		return tempLogin;
	}

	public static void setTempLogin(String tempLogin) {
		WifunApplication.tempLogin = tempLogin;
	}

	public static String getUsername() {
		return username;
	}

	public static void setUsername(String username) {
		WifunApplication.username = username;
	}

	public static String getEnterpriseName() {
		return enterpriseName;
	}

	public static void setEnterpriseName(String enterpriseName) {
		WifunApplication.enterpriseName = enterpriseName;
	}

	public static String getLogin() {
		return login;
	}

	public static void setLogin(String login) {
		WifunApplication.login = login;
	}

	public static Integer getCurrentUserId() {
		return userId;
	}

	public static void setUserId(Integer userId) {
		WifunApplication.userId = userId;
	}

	public static final boolean isDevelopment() {
		return ENV_DEVELOPMENT.equalsIgnoreCase(env);
	}

	public static final boolean isProduction() {
		return ENV_PRODUCTION.equalsIgnoreCase(env);
	}

	/**
	 * Does nothing when no login is stored. In production, the base URL comes from the value
	 * stored for that login.
	 */
	private void setUserProfile() {
		String login = User.getPreferenceLogin(this);
		if (login != null) {
			WifunApplication.setLogin(login);
			WifunApplication.setUserId(User.getPreferencesUserId(this, login));
			WifunApplication.setUserAvatar(User.getPreferencesAvatar(this,
					login));
			WifunApplication.setEnterpriseName(User
					.getPreferencesEnterpriseName(this, login));
			WifunApplication.setUsername(User.getPreferencesUserName(this,
					login));

			if (isProduction()) {
				RemoteService.Builder.setBaseUrl(User.getPreferencesBaseUrl(
						this, login));
			}
		}
	}

	private void detectEnvironment() {
		try {
			AssetManager assetManager = getResources().getAssets();
			Properties properties = new Properties();
			try (InputStream in = assetManager.open("environment.properties")) {
				properties.load(in);
			}
			// The value of current_env also names the property that holds that environment's base
			// URL; for example, current_env=development makes the development property supply the
			// URL.
			String env = properties.getProperty(CURRENT_ENVIRONMENT);
			WifunApplication.env = env;
			setUserProfile();
			if (isDevelopment()) {
				RemoteService.Builder.setBaseUrl(properties.getProperty(env));
			}
		} catch (IOException e) {
			setUserProfile();
		}
	}
}
