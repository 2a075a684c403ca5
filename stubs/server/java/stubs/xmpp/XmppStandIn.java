/*
 * Stand-in for the IM module's XMPP server (the service named chat.example, host im.example:5222).
 * Apache Vysper does the standard XMPP part (plain TCP, SASL PLAIN, roster, presence, messages);
 * this class adds what the real server does beyond that and the client relies on:
 *  - the custom IQs the client sends (iflytek:iq:grouplist, iflytek:iq:userdetail, iflytek:iq:rosterext,
 *    iflytek:iq:searchuser, iflytek:iq:recommendfriend, iflytek:iq:telephonematch, iflytek:iq:blacklist, and
 *    iflytek:iq:group to create, fetch, grow, shrink, rename or leave a group), answered from the data held here,
 *    as JSON text inside the reply element (the client providers' shape); a group change is told to the members
 *    online by a group message carrying newmember / delmember / updatename (xgroup to whom was removed);
 *  - an accepted friend request (presence subscribed) makes the friendship mutual (both rosters "both"); the
 *    requester gets the subscribed with <roster xmlns='iflytek:x:roster' t='1'/> (tell the other side), the
 *    accepter a subscribed back; an unsubscribe (a friend deleted) takes each out of the other's roster;
 *    a friend request (presence subscribe) to a user whose acceptAsk is 1 (允许加我为好友 off) is not passed on;
 *  - a second login of the same account ends the first session with the stream error <conflict/>;
 *  - chat and group messages (to <teamId>@conference) are routed here: each is acknowledged to its sender with a
 *    delivery receipt (XEP-0184 <received/>) and kept as history, but a chat message is not passed on to whom has
 *    its sender on his blacklist; iflytek:iq:chatlogs answers the history older
 *    than a time stamp; a member who is away gets, on coming online, only the newest message of each conversation,
 *    carrying the property "offline" = how many older ones are waiting; read receipts (<read xmlns='iflytek:x:read'/>)
 *    are recorded in readReceipts.
 * Accounts, friendships and groups are made through its own Java calls (addUser, addFriends, addGroup).
 */
package stubs.xmpp;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.roster.AskSubscriptionType;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StreamErrorCondition;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.server.response.ServerErrorResponses;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.PresenceStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class XmppStandIn {

    public static final String DOMAIN = "chat.example";
    public static final String HOST = "im.example";
    public static final int PORT = 5222;

    /** Answers one custom IQ: returns the text of the reply element (JSON), or null for an error reply. */
    public interface QueryHandler {
        String answer(String fromLogin, IQStanza iq, String text);
    }

    /** One account, with the fields the client's UserDetailVO reads. */
    public static class User {
        public final String userName;
        public String password;
        public String name;
        public String nick;
        public String photo = "";
        public Integer sex = 1;
        public String email = "";
        public String tel = "";
        public String organization = "";
        public String job = "";
        public String school = "";
        public String subject = "";
        public String position = "";
        public String appellation = "";
        public String personalProfile = "";
        public Integer acceptAsk = 0;
        public Integer isBlacklist = 0;
        /** Logins this user has put on the blacklist. */
        public final List<String> blacklist = new CopyOnWriteArrayList<String>();

        User(String userName, String password, String name) {
            this.userName = userName;
            this.password = password;
            this.name = name;
            this.nick = name;
        }
    }

    /** One group; member logins in order, the first one is the admin. */
    public static class Group {
        public final String teamId;
        public String teamName;
        public String photo = "";
        public final List<String> members = new ArrayList<String>();

        Group(String teamId, String teamName) {
            this.teamId = teamId;
            this.teamName = teamName;
        }
    }

    /** One chat or group message as the history keeps it (the client's HistoryItemVo fields). */
    public static class Chat {
        public String msgId;
        public String sender;
        public String content;
        public int mimeType;
        public long timestamp;
        public String extra;
        public long fileLength;
    }

    private static final String PROPERTIES = "http://www.jivesoftware.com/xmlns/xmpp/properties";

    /** Conversation key (the two logins of a chat sorted and joined with '|', or the team id) to its messages. */
    private final Map<String, List<Chat>> history = new ConcurrentHashMap<String, List<Chat>>();
    /** Login to conversation key to the messages that arrived while that login was away. */
    private final Map<String, Map<String, List<Chat>>> offline = new ConcurrentHashMap<String, Map<String, List<Chat>>>();
    /** Read receipts received, as "reader&gt;participant" logins (or team id). */
    public final List<String> readReceipts = new CopyOnWriteArrayList<String>();
    private long lastStamp;

    private final Map<String, User> users = new ConcurrentHashMap<String, User>();
    private final Map<String, Group> groups = new ConcurrentHashMap<String, Group>();
    private final Gson gson = new Gson();

    private final MemoryStorageProviderRegistry storage = new MemoryStorageProviderRegistry();
    private XMPPServer server;
    private NioSocketAcceptor acceptor;

    /** Starts the server on the address that im.example resolves to, port 5222, domain chat.example. */
    public static XmppStandIn start() throws Exception {
        XmppStandIn standIn = new XmppStandIn();
        standIn.startServer();
        return standIn;
    }

    private void startServer() throws Exception {
        server = new XMPPServer(DOMAIN);
        server.setStorageProviderRegistry(storage);
        // Vysper always builds an SSLContext; an empty key store is enough, TLS is never used
        server.setTLSCertificateInfo((InputStream) null, "x");
        server.addEndpoint(new PlainEndpoint());
        server.start();
        server.getServerRuntimeContext().getServerFeatures().setStartTLSRequired(false);

        addQueryHandler("query", "iflytek:iq:grouplist", new QueryHandler() {
            @Override
            public String answer(String fromLogin, IQStanza iq, String text) {
                return groupList(fromLogin);
            }
        });
        addQueryHandler("query", "iflytek:iq:userdetail", new QueryHandler() {
            @Override
            public String answer(String fromLogin, IQStanza iq, String text) {
                return userDetail(fromLogin, iq, text);
            }
        });
        addQueryHandler("query", "iflytek:iq:rosterext", new QueryHandler() {
            @Override
            public String answer(String fromLogin, IQStanza iq, String text) {
                return rosterExt(fromLogin);
            }
        });
        addQueryHandler("query", "iflytek:iq:searchuser", new QueryHandler() {
            @Override
            public String answer(String fromLogin, IQStanza iq, String text) {
                String key = text.contains("@") ? text.substring(0, text.indexOf('@')) : text;
                List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                for (User u : users.values()) {
                    if (!key.isEmpty() && (u.userName.contains(key) || u.name.contains(key))) {
                        found.add(detailOf(u));
                    }
                }
                return gson.toJson(found);
            }
        });
        addQueryHandler("query", "iflytek:iq:recommendfriend", new QueryHandler() {
            @Override
            public String answer(String fromLogin, IQStanza iq, String text) {
                List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                for (User u : users.values()) {
                    if (!u.userName.equals(fromLogin) && !"both".equals(subscription(fromLogin, u.userName))) {
                        found.add(detailOf(u));
                    }
                }
                return gson.toJson(found);
            }
        });
        addQueryHandler("query", "iflytek:iq:telephonematch", new QueryHandler() {
            @Override
            public String answer(String fromLogin, IQStanza iq, String text) {
                List<?> phones = gson.fromJson(text, List.class);
                List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                for (User u : users.values()) {
                    if (phones != null && phones.contains(u.tel)) {
                        found.add(detailOf(u));
                    }
                }
                return gson.toJson(found);
            }
        });
        addQueryHandler("query", "iflytek:iq:blacklist", new QueryHandler() {
            @Override
            public String answer(String fromLogin, IQStanza iq, String text) {
                XMLElement query = iq.getFirstInnerElement();
                String target = EntityImpl.parseUnchecked(query.getAttributeValue("jid")).getNode();
                List<String> blacklist = users.get(fromLogin).blacklist;
                blacklist.remove(target);
                if ("1".equals(query.getAttributeValue("type"))) {
                    blacklist.add(target);
                }
                return "1";
            }
        });
        addQueryHandler("group", "iflytek:iq:group", new QueryHandler() {
            @Override
            public String answer(String fromLogin, IQStanza iq, String text) {
                return groupOperate(fromLogin, iq.getIQType() == IQStanzaType.GET, text);
            }
        });
        addQueryHandler("query", "iflytek:iq:chatlogs", new QueryHandler() {
            @Override
            public String answer(String fromLogin, IQStanza iq, String text) {
                return chatLogs(fromLogin, iq.getFirstInnerElement());
            }
        });
    }

    public void stop() {
        if (server != null) {
            server.stop();
        }
        if (acceptor != null) {
            acceptor.unbind();
            acceptor.dispose();
        }
    }

    // ---------------------------------------------------------------- data

    /** Adds an account (login is the JID's local part, e.g. "1234567"); the same account the HTTP stand-in uses. */
    public User addUser(String login, String password, String name) {
        try {
            AccountManagement accounts = (AccountManagement) storage.retrieve(AccountManagement.class);
            Entity jid = jid(login);
            if (accounts.verifyAccountExists(jid)) {
                accounts.changePassword(jid, password);
            } else {
                accounts.addUser(jid, password);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        User user = users.get(login);
        if (user == null) {
            user = new User(login, password, name);
            users.put(login, user);
        } else {
            user.password = password;
            user.name = name;
        }
        return user;
    }

    public User getUser(String login) {
        return users.get(login);
    }

    /** Makes two accounts friends: each is in the other's roster with subscription both. */
    public void addFriends(String a, String b) {
        try {
            RosterManager rosters = (RosterManager) storage.retrieve(RosterManager.class);
            rosters.addContact(jid(a), new RosterItem(jid(b), users.get(b).name, SubscriptionType.BOTH, AskSubscriptionType.NOT_SET));
            rosters.addContact(jid(b), new RosterItem(jid(a), users.get(a).name, SubscriptionType.BOTH, AskSubscriptionType.NOT_SET));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds a group; the first member is its admin. */
    public Group addGroup(String teamId, String teamName, String... memberLogins) {
        Group group = new Group(teamId, teamName);
        for (String m : memberLogins) {
            group.members.add(m);
        }
        groups.put(teamId, group);
        return group;
    }

    public Group getGroup(String teamId) {
        return groups.get(teamId);
    }

    public static Entity jid(String login) {
        return new EntityImpl(login, DOMAIN, null);
    }

    // ---------------------------------------------------------------- custom IQs

    /**
     * Registers an answer for a custom IQ (get or set) in the given element and namespace. The reply is a
     * result IQ with the same element and namespace whose text is the handler's answer.
     */
    public void addQueryHandler(final String element, final String namespace, final QueryHandler handler) {
        final DefaultIQHandler iqHandler = new DefaultIQHandler() {
            @Override
            protected boolean verifyNamespace(Stanza stanza) {
                return verifyInnerNamespace(stanza, namespace);
            }

            @Override
            protected boolean verifyInnerElement(Stanza stanza) {
                return verifyInnerElementWorker(stanza, element);
            }

            @Override
            protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext ctx, SessionContext session) {
                return reply(stanza, session);
            }

            @Override
            protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext ctx, SessionContext session) {
                return reply(stanza, session);
            }

            private Stanza reply(IQStanza stanza, SessionContext session) {
                Entity from = stanza.getFrom() != null ? stanza.getFrom() : session.getInitiatingEntity();
                String text = "";
                XMLText inner = stanza.getFirstInnerElement().getInnerText();
                if (inner != null) {
                    text = inner.getText();
                }
                String answer = handler.answer(from.getNode(), stanza, text);
                if (answer == null) {
                    return StanzaBuilder.createIQStanza(null, from, IQStanzaType.ERROR, stanza.getID())
                            .startInnerElement(element, namespace).endInnerElement()
                            .startInnerElement("error", "jabber:client").addAttribute("type", "cancel")
                            .startInnerElement("item-not-found", "urn:ietf:params:xml:ns:xmpp-stanzas").endInnerElement()
                            .endInnerElement().build();
                }
                return StanzaBuilder.createIQStanza(null, from, IQStanzaType.RESULT, stanza.getID())
                        .startInnerElement(element, namespace).addText(answer).endInnerElement().build();
            }
        };
        server.addModule(new DefaultModule() {
            @Override
            public String getName() {
                return namespace;
            }

            @Override
            public String getVersion() {
                return "1";
            }

            @Override
            protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
                dictionary.add(new NamespaceHandlerDictionary(namespace, iqHandler));
            }
        });
    }

    private static boolean verifyInnerNamespace(Stanza stanza, String namespace) {
        return stanza.getFirstInnerElement() != null
                && namespace.equals(stanza.getFirstInnerElement().getNamespaceURI());
    }

    /** iflytek:iq:grouplist: the groups the user is a member of, as GroupVO JSON. */
    private String groupList(String login) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Group g : groups.values()) {
            if (g.members.contains(login)) {
                list.add(groupVO(g));
            }
        }
        return gson.toJson(list);
    }

    /** A group as the client's GroupVO reads it; the first member is the admin (lvl 1). */
    private Map<String, Object> groupVO(Group g) {
        Map<String, Object> vo = new LinkedHashMap<String, Object>();
        vo.put("teamId", g.teamId);
        vo.put("teamName", g.teamName);
        vo.put("photo", g.photo);
        vo.put("memberSize", g.members.size());
        vo.put("adminId", g.members.get(0));
        List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < g.members.size(); i++) {
            User u = users.get(g.members.get(i));
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("userName", g.members.get(i));
            m.put("name", u != null ? u.name : g.members.get(i));
            m.put("nick", u != null ? u.nick : "");
            m.put("photo", u != null ? u.photo : "");
            m.put("lvl", i == 0 ? 1 : 3);
            members.add(m);
        }
        vo.put("groupMemberVO", members);
        return vo;
    }

    /**
     * iflytek:iq:group (GroupOperateVO JSON): a get answers the group's GroupVO; type 0 creates a group of the sender
     * and userNames (answers its id), 1 adds userNames, 2 removes them (the sender alone: leaves), 3 renames.
     */
    private String groupOperate(String login, boolean get, String text) {
        @SuppressWarnings("unchecked")
        Map<String, Object> op = gson.fromJson(text, Map.class);
        Group g = op.get("groupCode") == null ? null : groups.get(EntityImpl.parseUnchecked((String) op.get("groupCode")).getNode());
        @SuppressWarnings("unchecked")
        List<String> names = op.get("userNames") == null ? new ArrayList<String>() : (List<String>) op.get("userNames");
        int type = op.get("type") == null ? -1 : ((Number) op.get("type")).intValue();
        if (get) {
            return g == null ? "null" : gson.toJson(groupVO(g));
        }
        if (type == 0) {
            List<String> all = new ArrayList<String>(names);
            all.add(0, login);
            g = addGroup(java.util.UUID.randomUUID().toString(), "", all.toArray(new String[0]));
            notifyGroup(g, login, g.members, "newmember", gson.toJson(membersOf(g.members)), users.get(login).name + "创建了群聊");
            return g.teamId;
        }
        if (g == null || !g.members.contains(login)) {
            return "0";
        }
        if (type == 1) {
            g.members.addAll(names);
            notifyGroup(g, login, g.members, "newmember", gson.toJson(membersOf(names)), names + "加入了群聊");
        } else if (type == 2) {
            g.members.removeAll(names);
            notifyGroup(g, login, g.members, "delmember", gson.toJson(names), names + "离开了群聊");
            notifyGroup(g, login, names, "xgroup", "", "你已被移出群聊");
        } else if (type == 3) {
            g.teamName = (String) op.get("groupName");
            notifyGroup(g, login, g.members, "updatename", g.teamName, "群名称改为" + g.teamName);
        }
        return "1";
    }

    private List<Map<String, Object>> membersOf(List<String> logins) {
        List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
        for (String m : logins) {
            Map<String, Object> vo = new LinkedHashMap<String, Object>();
            vo.put("userName", m);
            vo.put("name", users.containsKey(m) ? users.get(m).name : m);
            vo.put("lvl", 3);
            members.add(vo);
        }
        return members;
    }

    /** A group message from the operator carrying the notice element (iflytek:x:&lt;element&gt;) to whom of the logins is online. */
    private void notifyGroup(Group g, String operator, List<String> logins, String element, String content, String body) {
        for (String login : logins) {
            for (SessionContext s : onlineSessions(login)) {
                s.getResponseWriter().write(StanzaBuilder.createMessageStanza(new EntityImpl(g.teamId, "conference", operator),
                        jid(login), MessageStanzaType.GROUPCHAT, null, body).addAttribute("id", java.util.UUID.randomUUID().toString())
                        .startInnerElement(element, "iflytek:x:" + element).addText(content).endInnerElement().build());
            }
        }
    }

    /** The subscription owner has to contact in the stand-in's roster ("both", "from", ...), or null. */
    public String subscription(String owner, String contact) {
        try {
            RosterItem item = ((RosterManager) storage.retrieve(RosterManager.class)).getContact(jid(owner), jid(contact));
            return item == null ? null : item.getSubscriptionType().value();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A friend deleted: neither keeps the other; the other side is told with the unsubscribe. */
    private void onUnsubscribe(String login, String contact) throws Exception {
        // Vysper 0.7's in-memory removeContact leaves the item: it is kept with subscription none instead
        RosterManager rosters = (RosterManager) storage.retrieve(RosterManager.class);
        rosters.addContact(jid(login), new RosterItem(jid(contact), users.get(contact).name, SubscriptionType.NONE, AskSubscriptionType.NOT_SET));
        rosters.addContact(jid(contact), new RosterItem(jid(login), users.get(login).name, SubscriptionType.NONE, AskSubscriptionType.NOT_SET));
        for (SessionContext s : onlineSessions(contact)) {
            s.getResponseWriter().write(StanzaBuilder.createPresenceStanza(jid(login), jid(contact), null, PresenceStanzaType.UNSUBSCRIBE, null, null).build());
        }
    }

    /** The accepter said subscribed to the requester: if a request was pending, both become friends and are told. */
    private void onSubscribed(String accepter, String requester) throws Exception {
        RosterItem asked = ((RosterManager) storage.retrieve(RosterManager.class)).getContact(jid(requester), jid(accepter));
        if (asked == null || asked.getAskSubscriptionType() != AskSubscriptionType.ASK_SUBSCRIBE) {
            return;
        }
        addFriends(accepter, requester);
        for (SessionContext s : onlineSessions(requester)) {
            s.getResponseWriter().write(StanzaBuilder.createPresenceStanza(jid(accepter), jid(requester), null, PresenceStanzaType.SUBSCRIBED, null, null)
                    .startInnerElement("roster", "iflytek:x:roster").addAttribute("t", "1").endInnerElement().build());
        }
        for (SessionContext s : onlineSessions(accepter)) {
            s.getResponseWriter().write(StanzaBuilder.createPresenceStanza(jid(requester), jid(accepter), null, PresenceStanzaType.SUBSCRIBED, null, null).build());
        }
    }

    /** iflytek:iq:userdetail: get answers the detail of the user in the jid attribute; set keeps the sender's fields sent. */
    private String userDetail(String login, IQStanza iq, String text) {
        String jid = iq.getFirstInnerElement().getAttributeValue("jid");
        if (iq.getIQType() == IQStanzaType.SET) {
            User me = users.get(login);
            if (me == null) {
                return null;
            }
            // every field sent that the detail holds is kept (the client's own fields, such as from, are not)
            JsonObject changes = gson.fromJson(text, JsonObject.class);
            if (changes != null) {
                for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
                    try {
                        Field field = User.class.getField(change.getKey());
                        if (!Modifier.isFinal(field.getModifiers())) {
                            field.set(me, gson.fromJson(change.getValue(), field.getType()));
                        }
                    } catch (NoSuchFieldException | IllegalAccessException e) {
                        // not part of a user's detail
                    }
                }
            }
            Map<String, Object> reply = detailOf(me);
            reply.put("opFlag", 1);
            return gson.toJson(reply);
        }
        String target = jid == null ? login : EntityImpl.parseUnchecked(jid).getNode();
        User user = users.get(target);
        if (user == null) {
            return null;
        }
        Map<String, Object> detail = detailOf(user);
        detail.put("isBlacklist", users.containsKey(login) && users.get(login).blacklist.contains(target) ? 1 : 0);
        return gson.toJson(detail);
    }

    private static Map<String, Object> detailOf(User u) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userName", u.userName);
        m.put("name", u.name);
        m.put("nick", u.nick);
        m.put("organization", u.organization);
        m.put("sex", u.sex);
        m.put("email", u.email);
        m.put("job", u.job);
        m.put("tel", u.tel);
        m.put("photo", u.photo);
        m.put("isBlacklist", u.isBlacklist);
        m.put("acceptAsk", u.acceptAsk);
        m.put("school", u.school);
        m.put("subject", u.subject);
        m.put("position", u.position);
        m.put("appellation", u.appellation);
        m.put("personalProfile", u.personalProfile);
        return m;
    }

    /** iflytek:iq:rosterext: name, nick and avatar of everyone in the user's roster. */
    private String rosterExt(String login) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            RosterManager rosters = (RosterManager) storage.retrieve(RosterManager.class);
            for (RosterItem item : rosters.retrieve(jid(login))) {
                User u = users.get(item.getJid().getNode());
                if (u == null) {
                    continue;
                }
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("u", u.userName);
                m.put("name", u.name);
                m.put("nick", u.nick);
                m.put("p", u.photo);
                list.add(m);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return gson.toJson(list);
    }

    /** iflytek:iq:chatlogs: the count newest messages of the conversation older than timestamp, as HistoryMsgVo JSON. */
    private String chatLogs(String login, XMLElement query) {
        String with = EntityImpl.parseUnchecked(query.getAttributeValue("jid")).getNode();
        String key = "2".equals(query.getAttributeValue("type")) ? with : chatKey(login, with);
        long before = Long.parseLong(query.getAttributeValue("timestamp"));
        List<Chat> older = new ArrayList<Chat>();
        for (Chat c : history.containsKey(key) ? history.get(key) : new ArrayList<Chat>()) {
            if (c.timestamp < before) {
                older.add(c);
            }
        }
        int from = Math.max(0, older.size() - Integer.parseInt(query.getAttributeValue("count")));
        Map<String, Object> vo = new LinkedHashMap<String, Object>();
        vo.put("item", older.subList(from, older.size()));
        vo.put("more", from > 0);
        return gson.toJson(vo);
    }

    private static String chatKey(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    /** A message from a signed-in session: stored, acknowledged and passed on (or kept for members who are away). */
    private void onMessage(SessionContext me, Entity from, Stanza stanza) throws Exception {
        if (stanza.getAttributeValue("to") == null) {
            return;
        }
        Entity to = EntityImpl.parse(stanza.getAttributeValue("to"));
        boolean group = "conference".equals(to.getDomain());
        if (!stanza.getInnerElementsNamed("read").isEmpty()) {
            readReceipts.add(from.getNode() + ">" + to.getNode());
        }
        List<XMLElement> body = stanza.getInnerElementsNamed("body");
        if (body.isEmpty()) {
            return;
        }
        Chat chat = new Chat();
        chat.msgId = stanza.getAttributeValue("id");
        chat.sender = from.getNode();
        chat.content = body.get(0).getInnerText() == null ? "" : body.get(0).getInnerText().getText();
        Map<String, String> props = properties(stanza);
        chat.mimeType = props.containsKey("mimetype") ? Integer.parseInt(props.get("mimetype")) : 0;
        chat.extra = props.get("extra");
        chat.fileLength = props.containsKey("filelength") ? Long.parseLong(props.get("filelength")) : 0;
        synchronized (this) {
            chat.timestamp = lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        }
        String key = group ? to.getNode() : chatKey(chat.sender, to.getNode());
        history.putIfAbsent(key, new CopyOnWriteArrayList<Chat>());
        history.get(key).add(chat);
        me.getResponseWriter().write(StanzaBuilder.createMessageStanza(group ? to : to.getBareJID(), from, null, null)
                .startInnerElement("received", "urn:xmpp:receipts").addAttribute("id", chat.msgId).endInnerElement().build());
        List<String> receivers = new ArrayList<String>();
        if (group) {
            receivers.addAll(groups.get(to.getNode()).members);
            receivers.remove(chat.sender);
        } else if (!users.containsKey(to.getNode()) || !users.get(to.getNode()).blacklist.contains(chat.sender)) {
            receivers.add(to.getNode()); // not to whom has the sender on his blacklist
        }
        Entity sentFrom = group ? new EntityImpl(to.getNode(), "conference", chat.sender) : from;
        for (String login : receivers) {
            List<SessionContext> online = onlineSessions(login);
            for (SessionContext other : online) {
                other.getResponseWriter().write(StanzaBuilder.createForward(stanza, sentFrom, jid(login)).build());
            }
            if (online.isEmpty()) {
                offline.putIfAbsent(login, new ConcurrentHashMap<String, List<Chat>>());
                offline.get(login).putIfAbsent(key, new CopyOnWriteArrayList<Chat>());
                offline.get(login).get(key).add(chat);
            }
        }
    }

    private List<SessionContext> onlineSessions(String login) {
        List<SessionContext> online = new ArrayList<SessionContext>();
        for (SessionContext s : server.getServerRuntimeContext().getResourceRegistry().getSessions(jid(login))) {
            if (s.getAttribute(AVAILABLE) != null) {
                online.add(s);
            }
        }
        return online;
    }

    /** On the first available presence: the newest message of each conversation that waited, with the count before it. */
    private void deliverOffline(SessionContext me, String login) {
        Map<String, List<Chat>> waiting = offline.remove(login);
        if (waiting == null) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (Map.Entry<String, List<Chat>> entry : waiting.entrySet()) {
            List<Chat> chats = entry.getValue();
            Chat last = chats.get(chats.size() - 1);
            boolean group = groups.containsKey(entry.getKey());
            Entity from = group ? new EntityImpl(entry.getKey(), "conference", last.sender) : jid(last.sender);
            StanzaBuilder b = StanzaBuilder.createMessageStanza(from, jid(login),
                    group ? MessageStanzaType.GROUPCHAT : MessageStanzaType.CHAT, null, last.content)
                    .addAttribute("id", last.msgId)
                    .startInnerElement("delay", "urn:xmpp:delay").addAttribute("stamp", format.format(new Date(last.timestamp))).endInnerElement()
                    .startInnerElement("properties", PROPERTIES);
            property(b, "offline", "integer", String.valueOf(chats.size() - 1));
            if (last.mimeType != 0) {
                property(b, "mimetype", "integer", String.valueOf(last.mimeType));
                property(b, "extra", "string", last.extra);
                property(b, "filelength", "long", String.valueOf(last.fileLength));
            }
            me.getResponseWriter().write(b.endInnerElement().build());
        }
    }

    private static void property(StanzaBuilder b, String name, String type, String value) {
        b.startInnerElement("property", PROPERTIES).startInnerElement("name", PROPERTIES).addText(name).endInnerElement()
                .startInnerElement("value", PROPERTIES).addAttribute("type", type).addText(value).endInnerElement()
                .endInnerElement();
    }

    /** The message's jabber:x:properties (Smack's JivePropertiesExtension) as name to text. */
    private static Map<String, String> properties(Stanza stanza) {
        Map<String, String> props = new LinkedHashMap<String, String>();
        for (XMLElement p : stanza.getInnerElementsNamed("properties")) {
            for (XMLElement property : p.getInnerElementsNamed("property")) {
                XMLText value = property.getInnerElementsNamed("value").get(0).getInnerText();
                props.put(property.getInnerElementsNamed("name").get(0).getInnerText().getText(),
                        value == null ? "" : value.getText());
            }
        }
        return props;
    }

    // ---------------------------------------------------------------- transport

    /**
     * Plain TCP endpoint on im.example's address. Vysper offers SASL only on an encrypted session and the
     * client has TLS switched off, so each new session counts as encrypted from the start.
     */
    private class PlainEndpoint implements Endpoint {
        private ServerRuntimeContext context;

        @Override
        public void setServerRuntimeContext(ServerRuntimeContext serverRuntimeContext) {
            context = serverRuntimeContext;
        }

        @Override
        public void start() throws IOException {
            acceptor = new NioSocketAcceptor();
            acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
            ConflictingIoHandler handler = new ConflictingIoHandler();
            handler.setServerRuntimeContext(context);
            acceptor.setHandler(handler);
            acceptor.setReuseAddress(true);
            acceptor.bind(new InetSocketAddress(InetAddress.getByName(HOST), PORT));
        }

        @Override
        public void stop() {
        }
    }

    private static final String AVAILABLE = "standin.available";

    /**
     * After a session binds its resource, older sessions of the same account get <conflict/> and end.
     * Messages of a bound session go to onMessage; its first available presence brings the waiting messages.
     */
    private class ConflictingIoHandler extends XmppIoHandlerAdapter {
        private static final String BOUND = "standin.bound";
        private ServerRuntimeContext context;
        private final Map<SessionContext, IoSession> ioSessions = new ConcurrentHashMap<SessionContext, IoSession>();

        @Override
        public void setServerRuntimeContext(ServerRuntimeContext serverRuntimeContext) {
            super.setServerRuntimeContext(serverRuntimeContext);
            context = serverRuntimeContext;
        }

        @Override
        public void sessionCreated(IoSession session) throws Exception {
            super.sessionCreated(session);
            SessionStateHolder holder = (SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER);
            holder.setState(SessionState.ENCRYPTED);
        }

        @Override
        public void messageReceived(IoSession session, Object message) throws Exception {
            SessionContext me = (SessionContext) session.getAttribute(ATTRIBUTE_VYSPER_SESSION);
            Stanza stanza = message instanceof Stanza ? (Stanza) message : null;
            if (stanza != null && "message".equals(stanza.getName()) && me != null && me.getAttribute(BOUND) != null) {
                String resource = context.getResourceRegistry().getResourcesForSession(me).get(0);
                onMessage(me, new EntityImpl(me.getInitiatingEntity().getBareJID(), resource), stanza);
                return;
            }
            if (stanza != null && "presence".equals(stanza.getName()) && "subscribed".equals(stanza.getAttributeValue("type"))
                    && me != null && me.getAttribute(BOUND) != null) {
                onSubscribed(me.getInitiatingEntity().getNode(), EntityImpl.parse(stanza.getAttributeValue("to")).getNode());
                return;
            }
            if (stanza != null && "presence".equals(stanza.getName()) && "subscribe".equals(stanza.getAttributeValue("type"))
                    && me != null && me.getAttribute(BOUND) != null) {
                User asked = users.get(EntityImpl.parse(stanza.getAttributeValue("to")).getNode());
                if (asked != null && Integer.valueOf(1).equals(asked.acceptAsk)) {
                    return; // he takes no friend requests: not passed on
                }
            }
            if (stanza != null && "presence".equals(stanza.getName()) && "unsubscribe".equals(stanza.getAttributeValue("type"))
                    && me != null && me.getAttribute(BOUND) != null) {
                onUnsubscribe(me.getInitiatingEntity().getNode(), EntityImpl.parse(stanza.getAttributeValue("to")).getNode());
                return;
            }
            super.messageReceived(session, message);
            if (stanza != null && "presence".equals(stanza.getName()) && stanza.getAttributeValue("type") == null
                    && stanza.getAttributeValue("to") == null && me != null && me.getAttribute(AVAILABLE) == null) {
                me.putAttribute(AVAILABLE, Boolean.TRUE);
                deliverOffline(me, me.getInitiatingEntity().getNode());
            }
            if (me == null || me.getAttribute(BOUND) != null || me.getInitiatingEntity() == null
                    || context.getResourceRegistry().getResourcesForSession(me).isEmpty()) {
                return;
            }
            me.putAttribute(BOUND, Boolean.TRUE);
            ioSessions.put(me, session);
            Entity account = me.getInitiatingEntity().getBareJID();
            for (SessionContext other : context.getResourceRegistry().getSessions(account)) {
                IoSession otherIo = other == me ? null : ioSessions.remove(other);
                if (otherIo != null) {
                    other.getResponseWriter().write(
                            ServerErrorResponses.getStreamError(StreamErrorCondition.CONFLICT, null, null, null));
                    // close once the error is written; Vysper then ends the session (unbind, unavailable presence)
                    otherIo.close(false);
                }
            }
        }

        @Override
        public void sessionClosed(IoSession session) throws Exception {
            Object me = session.getAttribute(ATTRIBUTE_VYSPER_SESSION);
            if (me != null) {
                ioSessions.remove(me);
            }
            super.sessionClosed(session);
        }
    }
}
