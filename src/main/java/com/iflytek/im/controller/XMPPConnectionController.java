/*
 * Wraps one Smack XMPP TCP connection behind the IXMPPConnection interface, through a lazily
 * created singleton whose constructor sets global Smack defaults and registers packet providers.
 * The expected order is prepare with a MyConnectionConfiguration, then connect, then login, then
 * initialize. connect builds a fresh connection from AppConfig and applies roster, receipt and
 * timeout settings. login uses the prepared credentials, and initialize sets up the helpers and
 * managers, attaches the connection listener and reloads the roster. The listener broadcasts a
 * kick-out intent on a stream conflict, and after a reconnection it reloads group and user data.
 * logout disconnects, then releases the managers and the listener.
 */
package com.iflytek.im.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.core.IFlyChatManager;
import com.iflytek.im.core.IFlyXMPPConnection;
import com.iflytek.im.core.api.ConnectionConfigurationTemplate;
import com.iflytek.im.core.api.IXMPPConnection;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.smack.contact.RosterExt;
import com.iflytek.im.smack.contact.XRosterExt;
import com.iflytek.im.smack.history.provider.HistoryMsgProvider;
import com.iflytek.im.smack.room.DelMemberExt;
import com.iflytek.im.smack.room.GroupOperate;
import com.iflytek.im.smack.room.ListGroup;
import com.iflytek.im.smack.room.ModifyNameExt;
import com.iflytek.im.smack.room.NewMemberExt;
import com.iflytek.im.smack.room.XGroupExt;
import com.iflytek.im.smack.user.IQBlackList;
import com.iflytek.im.smack.user.IQRecommendFriends;
import com.iflytek.im.smack.user.IQTelephoneMatch;
import com.iflytek.im.smack.user.IQUserDetail;
import com.iflytek.im.smack.user.IQUserList;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.LoadGroupAndMe;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ExceptionCallback;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.UnicLog;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.disco.packet.DiscoverInfo;
import org.jivesoftware.smackx.disco.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.disco.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.ping.provider.PingProvider;
import org.jivesoftware.smackx.pubsub.provider.EventProvider;
import org.jivesoftware.smackx.pubsub.provider.ItemProvider;
import org.jivesoftware.smackx.pubsub.provider.ItemsProvider;
import org.jivesoftware.smackx.pubsub.provider.PubSubProvider;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * 服务连接控制类
 */
public class XMPPConnectionController implements IXMPPConnection {

	private static final String TAG = XMPPConnectionController.class
			.getSimpleName();

	/**
	 * Matched as a substring of the login exception message; a match makes login return -2 instead
	 * of 0.
	 */
	private static final String NOT_AUTHORIZED = "not-authorized";

	/**
	 * Read directly by the static hasLogined, so that check works without creating an instance.
	 */
	private static XMPPConnectionController s_instance = null;

	/**
	 * Null until the first connect; each connectInternal replaces it with a new instance.
	 */
	private IFlyXMPPConnection mAdaptee;
	/**
	 * Set by prepare; its user name and password are used by login and by the reload after
	 * reconnection.
	 */
	private MyConnectionConfiguration mConfiguration;
	private Context mContext;
	private IFlyChatManager mFlyChatManger = null;
	private ContactManager mContactManager = null;
	private TeamManager mTeamManager = null;
	/**
	 * Built in init to serialize only fields marked with the Expose annotation.
	 */
	private Gson mGson = null;

	/**
	 * The first call runs init, which registers providers and Smack defaults for the whole
	 * process.
	 */
	public static XMPPConnectionController getInstance() {
		if (s_instance == null) {
			s_instance = new XMPPConnectionController();
		}

		return s_instance;
	}

	private XMPPConnectionController() {
		init();
	}

	private void init() {
		// Every setting below is static and is applied before any connection exists, so each
		// connection created later inherits it.
		mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create();
		ServiceDiscoveryManager.setDefaultIdentity(new DiscoverInfo.Identity(
				"Smack", "client", "android-phone"));
		
		// Manual mode means incoming subscription requests are neither accepted nor rejected
		// automatically.
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
		ReconnectionManager.setEnabledPerDefault(true);
	
		configProviders();
	}

	public Gson getGsonHandler() {
		return mGson;
	}

	/**
	 * Build the XMPPTCPConnectionConfiguration and create a new connection
	 * instance from it.
	 */
	private void newInstanceXMPPConnection() throws XmppStringprepException {

		// Builds the connection from AppConfig host, port and service name, with a connect timeout
		// of 15 * 1000 = 15000 ms. Security mode is disabled, compression is off, and the debugger
		// follows UnicLog.DEBUG.
		XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration
				.builder();
		builder.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		// With no presence sent at login, the account stays unavailable to contacts until a
		// presence is sent elsewhere.
		builder.setSendPresence(false);
		builder.setConnectTimeout(15 * 1000);
		builder.setHost(AppConfig.getXMPPHost())
				.setPort(AppConfig.getXMPPPort());
		builder.setResource(MyConnectionConfiguration.getResource());
		builder.setDebuggerEnabled(UnicLog.DEBUG);
		builder.setCompressionEnabled(false);
		builder.setServiceName(AppConfig.getServiceName());

		// connectionListener is added only in initialize, so it stays attached to whichever
		// instance existed when initialize last ran.
		mAdaptee = new IFlyXMPPConnection(builder.build());
	}

	/**
	 * Create real XMPP Connection
	 */
	private boolean connectInternal() {
		try {
			// Automatic reconnection is switched off before the old connection is dropped, so
			// ReconnectionManager does not bring the discarded connection back alongside the new
			// one.
			if (mAdaptee != null) {
				ReconnectionManager.getInstanceFor(mAdaptee).disableAutomaticReconnection();
				mAdaptee.disconnect();
			}
			newInstanceXMPPConnection();
			// here will block if connection error
			mAdaptee.connect();
			// connect blocks until it finishes. On any of the four caught exceptions the trace is
			// printed and false is returned, and mAdaptee keeps the new, unconnected instance.
			return true;
		} catch (XmppStringprepException e) {
			e.printStackTrace();
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (SmackException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * For Some features configuration
	 */
	private void configFeasures() {
		// Runs only after connectInternal succeeds, because these managers are bound to the
		// current mAdaptee.
		Roster roster = Roster.getInstanceFor(mAdaptee);

		// Don't load the roster at login; it is reloaded after initialization.
		roster.setRosterLoadedAtLogin(false);
		DeliveryReceiptManager dm = DeliveryReceiptManager
				.getInstanceFor(mAdaptee);
		// With auto mode disabled, Smack never answers receipt requests on its own.
		dm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.disabled);


		// set reply timeout
		mAdaptee.setPacketReplyTimeout(55 * 1000);

		// The service name reported by the connected server overwrites AppConfig's value, so the
		// next newInstanceXMPPConnection uses it.
		AppConfig.setServiceName(mAdaptee.getServiceName());

		UnicLog.mine();
	}

	/**
	 * ProviderManager registrations are global and keyed by element name plus namespace. That is
	 * why the many "query" elements below map to different providers, told apart only by their
	 * namespace.
	 */
	private void configProviders() {

		// Service discovery, XMPP Ping
		// Message receipt: urn:xmpp:receipts, XEP-0184
		// Pubsub: XEP-0060

		ProviderManager.addIQProvider("query",
				"http://jabber.org/protocol/disco#items",
				new DiscoverItemsProvider());
		ProviderManager.addIQProvider("query",
				"http://jabber.org/protocol/disco#info",
				new DiscoverInfoProvider());

		ProviderManager.addIQProvider("pubsub",
				"http://jabber.org/protocol/pubsub", new PubSubProvider());
		ProviderManager.addExtensionProvider("received", "urn:xmpp:receipts",
				new DeliveryReceipt.Provider());
		ProviderManager.addExtensionProvider("request", "urn:xmpp:receipts",
				new DeliveryReceiptRequest.Provider());

		// The same item parsers are registered under both the pubsub and the pubsub#event
		// namespaces, so items inside event notifications parse as well.
		ProviderManager.addExtensionProvider("items",
				"http://jabber.org/protocol/pubsub", new ItemsProvider());
		ProviderManager.addExtensionProvider("item",
				"http://jabber.org/protocol/pubsub", new ItemProvider());

		ProviderManager.addExtensionProvider("items",
				"http://jabber.org/protocol/pubsub#event", new ItemsProvider());
		ProviderManager.addExtensionProvider("item",
				"http://jabber.org/protocol/pubsub#event", new ItemProvider());
		ProviderManager.addExtensionProvider("event",
				"http://jabber.org/protocol/pubsub#event", new EventProvider());

		ProviderManager.addIQProvider("ping", "urn:xmpp:ping",
				new PingProvider());

		// Private Ext functional extension
		ProviderManager.addExtensionProvider("newmember",
				"iflytek:x:newmember", new NewMemberExt.Provider());
		ProviderManager.addExtensionProvider("delmember",
				"iflytek:x:delmember", new DelMemberExt.Provider());
		ProviderManager.addExtensionProvider("xgroup", "iflytek:x:xgroup",
				new XGroupExt.Provider());
		ProviderManager
				.addExtensionProvider("updatename", "iflytek:x:updatename",
						new ModifyNameExt.Provider());

		ProviderManager.addExtensionProvider("roster", "iflytek:x:roster",
				new XRosterExt.Provider());
		
	    // Private IQ extension
		ProviderManager.addIQProvider("query", "iflytek:iq:chatlogs",
				new HistoryMsgProvider());
		ProviderManager.addIQProvider("query", "iflytek:iq:userdetail",
				new IQUserDetail.UserDetailProvider());
		ProviderManager.addIQProvider("query", "iflytek:iq:blacklist",
				new IQBlackList.BlackListProvider());
		ProviderManager.addIQProvider("group", "iflytek:iq:group",
				new GroupOperate.Provider());
		ProviderManager.addIQProvider("query", "iflytek:iq:grouplist",
				new ListGroup.Provider());
		ProviderManager.addIQProvider("query", "iflytek:iq:rosterext",
				new RosterExt.Provider());
		ProviderManager.addIQProvider("query", "iflytek:iq:telephonematch",
				new IQTelephoneMatch.TelephoneMatchProvider());
		ProviderManager.addIQProvider("query", "iflytek:iq:searchuser",
				new IQUserList.UserListProvider());
		ProviderManager.addIQProvider("query", "iflytek:iq:recommendfriend",
				new IQRecommendFriends.UserListProvider());
	}

	/**
	 * Shared by initialize, which adds it, and release, which removes it.
	 */
	private final ConnectionListener connectionListener = new AbstractConnectionListener() {
		@Override
		public void authenticated(XMPPConnection connection, boolean resumed) {

		}

		@Override
		public void connectionClosed() {
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			// Only stream errors are examined. A conflict condition means the server closed this
			// stream because another session took over the same resource.
			if(e instanceof XMPPException.StreamErrorException){
				XMPPException.StreamErrorException xmppEx = (XMPPException.StreamErrorException)e;
				StreamError error = xmppEx.getStreamError();
				UnicLog.i(TAG, error.toString());
				if(StreamError.Condition.conflict == error.getCondition()){
					// Relies on mContext having been set in initialize.
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.iflytek.im.kickout"));
				}
			}
		}

		@Override
		public void reconnectionSuccessful() {
			// Runs the load on the shared pool with the prepared credentials; the callback then
			// reloads the roster.
			UnicExecutorPool.getInstance().submit(new LoadGroupAndMe(mContext, mConfiguration.getUserName(), mConfiguration.getPassword(), new MyCallback(mContext)));

		}
	};
	
	/**
	 * Holds the context weakly so the queued task does not keep it alive. Once the context is
	 * collected, messages are ignored, and handleMessage always returns false.
	 */
	private class MyCallback implements Handler.Callback {  
		private WeakReference<Context> mContextRef;
		
		public MyCallback(Context context){
			mContextRef = new WeakReference<Context>(context);
		}
		
        @Override  
        public boolean handleMessage(Message msg) { 
        	Context ctx = mContextRef.get();
        	if (ctx == null) {
        		return false;
        	}
        	// Any of these three codes triggers a roster reload; every other code does nothing.
        	switch(msg.what) {
	        	case 11111:
	        	case 11112:
	        	case 11113:
	        		reloadRoster();
	        	break;   
        	}
            return false;  
        }  
    }

	/**
	 * Needed because configFeasures turns off roster loading at login. Not-logged-in and
	 * not-connected failures are printed and ignored.
	 */
	private void reloadRoster(){
		try {
			Roster.getInstanceFor(mAdaptee).reload();
		} catch (SmackException.NotLoggedInException e) {
			e.printStackTrace();
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}
	}
	
	// ///////////////
	// = Interface =
	// ///////////////

	@Override
	public boolean initialize(Context context) {
		// Returns false if connect has never created a connection, leaving every manager unset.
		if (mAdaptee == null) {
			return false;
		}

		// Keeps the application context so the singleton does not hold a shorter-lived context.
		mContext = context.getApplicationContext();

		// Init ChatHelper
		ChatHelper.getInstance().init(mContext);

		SessionHelper.getInstance().init(mContext);
		
		// Init All Managers
		mFlyChatManger = IFlyChatManager.getInstanceFor(this);
		mTeamManager = TeamManager.getInstanceFor(this);
		mContactManager = ContactManager.getInstanceFor(this);
		mAdaptee.addConnectionListener(connectionListener);

		// This is the first roster load of the session, since the automatic load at login is
		// disabled.
		reloadRoster();
		
		return true;
	}
	
	@Override
	public XMPPConnection connection() {
		return mAdaptee;
	}
	
	Context getContext(){
		return mContext;
	}

	/**
	 * All five checks must hold: an instance exists, a connection exists, the user is non-empty,
	 * and the connection is connected and authenticated.
	 */
	public static boolean hasLogined() {
		if ((s_instance != null 
				&& s_instance.mAdaptee != null) 
				&& !TextUtils.isEmpty(s_instance.getUser()) 
					&& s_instance.mAdaptee.isConnected() 
					&& s_instance.mAdaptee.isAuthenticated()) {
			return true;
		}

		return false;
	}

	@Override
	public boolean connect() {
		// Returning early keeps a live connection from being torn down and rebuilt by
		// connectInternal.
		if (mAdaptee != null && mAdaptee.isConnected()) {
			UnicLog.w(TAG, "!!! Has Already Connected !!!");
			return true;
		}

		if (connectInternal()) {
			configFeasures();
			return true;
		}

		return false;
	}

	@Override
	public int login() {
		if (!mAdaptee.isConnected()) {
			return -1;
		} else if (mAdaptee.isAuthenticated()) {
			UnicLog.i(TAG, "Has Already Login!");
			return 2;
		} else {
			try {
				mAdaptee.login(mConfiguration.getUserName(),
						mConfiguration.getPassword());
			} catch (Exception e) {
				e.printStackTrace();
				if(e.getMessage() != null && e.getMessage().contains(NOT_AUTHORIZED)){
					return -2;
				}
				return 0;
			}

			// Getting the PingManager instance binds it to this connection after a successful
			// login.
			PingManager.getInstanceFor(mAdaptee);

			return 1;
		}
	}

	@Override
	public void release() {
		// Destroys the managers and detaches the listener but keeps mAdaptee, so connect can
		// replace it later.
		if (mFlyChatManger != null) {
			mFlyChatManger.destroy();
		}

		if (mTeamManager != null) {
			mTeamManager.destroy();
		}
		
		if(mContactManager != null){
			mContactManager.destroy();
		}
		
		if(mAdaptee != null){
			mAdaptee.removeConnectionListener(connectionListener);
		}
	}

	@Override
	public void logout() {
		// Disconnects first, then tears down the managers built by initialize.
		disconnect();
		release();
	}

	@Override
	public void disconnect() {
		// Skips the call when there is no connection or it is already closed.
		if (mAdaptee != null && mAdaptee.isConnected()) {
			mAdaptee.disconnect();
		}
	}

	@Override
	public void prepare(ConnectionConfigurationTemplate config) {
		// prepare must run before login or a reconnection, because both read mConfiguration.
		if (config == null) {
			throw new IllegalArgumentException("Config cannot be null!");
		}

		// Only MyConnectionConfiguration is accepted, because login and the reconnection task read
		// its user name and password.
		if (!(config instanceof MyConnectionConfiguration)) {
			throw new IllegalArgumentException(
					"Config must be extend from ConnectionConfigurationTemplate!");
		}

		mConfiguration = (MyConnectionConfiguration) config;
	}

	@Override
	public void sendStanza(Stanza packet) throws SmackException.NotConnectedException {
		try {
			// On a not-connected failure, the connection is notified first and then the exception
			// is rethrown to the caller.
			mAdaptee.sendStanza(packet);
		} catch (SmackException.NotConnectedException e) {
			mAdaptee.notifyConnectionErr(e);
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public void sendStanzaWithCallback(Stanza stanza, StanzaFilter replyFilter,
			StanzaListener callback, ExceptionCallback exceptionCallback) throws SmackException.NotConnectedException {
		try {
			// Replies matching replyFilter go to callback, and failures go to exceptionCallback. A
			// not-connected error is reported to the connection and then rethrown.
			mAdaptee.sendStanzaWithResponseCallback(stanza, replyFilter, callback, exceptionCallback);
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
			mAdaptee.notifyConnectionErr(e);
			throw e;
		}
	}

	@Override
	public IQ sendIQAndReply(IQ packet) {
		try {
			// Blocks for the reply up to the 55 s timeout. It returns null when there is no
			// connection, no response, an error reply or a lost connection, so callers must check
			// for null.
			if (mAdaptee != null) {
				return (IQ) (mAdaptee.createPacketCollectorAndSend(packet)
						.nextResultOrThrow());
			}
		} catch (SmackException.NoResponseException e) {
			e.printStackTrace();
		} catch (XMPPException.XMPPErrorException e) {
			e.printStackTrace();
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public String getUser() {
		// An empty result makes hasLogined return false.
		return mAdaptee.getUser();
	}

	@Override
	public String getServiceName() {
		return mAdaptee.getServiceName();
	}
}
