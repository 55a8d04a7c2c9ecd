-- Prosody module for the app's chat (loaded by stubs/prosody/prosody.cfg.lua on "ul" and on
-- "conference.ul"). It answers the few non-standard requests of chat/convert/XmppConnection.java
-- that a stock server does not:
--   * roster results carry a `from` (the app reads it from every IQ result);
--   * IQs the app sends without an id (kickGroup, exitGroup) get one;
--   * disco#items on conference.ul lists those rooms only, with their names;
--   * <query xmlns='http://jabber.org/protocol/muc#user'/> to a room lists its members
--     (<item jid=.. role='moderator|participant'/>; the owner is the moderator);
--   * an owner form sent to a room that does not exist yet creates it (XmppConnection.createRoom);
--   * <query kick='true' xmlns='muc#admin'><item jid=../></query> removes that member (kickGroup,
--     exitGroup);
--   * room presences carry <title xmlns='http://jabber.org/protocol/muc#title'>name</title>;
--   * a room's message also goes to its members who are not in the room, and is kept in offline
--     storage for those signed out until their next sign-in.
-- The organisations' rooms come from the backend replacement, which writes them to rooms.json in
-- the data directory ({"<roomId>": {"name": .., "owner": "<userId>", "members": ["<userId>", ..]}}).

local st = require "util.stanza";
local jid = require "util.jid";
local json = require "util.json";
local lfs = require "lfs";
local filters = require "util.filters";
local new_id = require "util.id".medium;

local MUC_USER = "http://jabber.org/protocol/muc#user";
local MUC_HOST = "conference." .. module:get_host():gsub("^conference%.", "");
local USER_HOST = MUC_HOST:gsub("^conference%.", "");

local function user_jid(user_id) return user_id .. "_uc@" .. USER_HOST; end

local function muc()
	local host = prosody.hosts[MUC_HOST];
	return host and host.modules.muc;
end

-- Creates or updates the rooms the backend wrote, when the file changed since the last look.
local rooms_file = prosody.paths.data .. "/rooms.json";
local rooms_seen;
local function sync_rooms()
	local mod_muc = muc();
	local changed = lfs.attributes(rooms_file, "modification");
	if not mod_muc or not changed or changed == rooms_seen then return; end
	local f = io.open(rooms_file);
	if not f then return; end
	local rooms = json.decode(f:read("*a"));
	f:close();
	rooms_seen = changed;
	for id, info in pairs(rooms or {}) do
		local room_jid = id .. "@" .. MUC_HOST;
		local room = mod_muc.get_room_from_jid(room_jid) or mod_muc.create_room(room_jid);
		if room then
			room:set_name(info.name);
			room:set_persistent(true);
			for _, member in ipairs(info.members or {}) do
				local affiliation = member == info.owner and "owner" or "member";
				if room:get_affiliation(user_jid(member)) ~= affiliation then
					room:set_affiliation(true, user_jid(member), affiliation);
				end
			end
			room:save(true);
		end
	end
end

-- The rooms bare_jid is affiliated with.
local function rooms_of(bare_jid)
	sync_rooms();
	local mod_muc, result = muc(), {};
	if not mod_muc then return result; end
	for room in mod_muc.each_room() do
		local affiliation = room:get_affiliation(bare_jid);
		if affiliation and affiliation ~= "outcast" then
			table.insert(result, room);
		end
	end
	return result;
end

if module:get_host() ~= MUC_HOST then
	-- on "ul": the roster result's from, and an id for IQs that lack one
	module:hook("resource-bind", function(event)
		filters.add_filter(event.session, "stanzas/in", function(stanza)
			if stanza.name == "iq" and not stanza.attr.id then
				stanza.attr.id = new_id();
			end
			return stanza;
		end);
	end);

	module:hook("iq/self/jabber:iq:roster:query", function(event)
		local origin = event.origin;
		if event.stanza.attr.type ~= "get" then return; end
		local send = origin.send;
		origin.send = function(stanza)
			origin.send = send;
			if stanza.name == "iq" and not stanza.attr.from then
				stanza.attr.from = jid.bare(origin.full_jid);
			end
			return send(stanza);
		end
	end, 10);

	-- a room's message to a member who is not in the room: to their sessions, else kept offline
	module:hook("message/bare/groupchat", function(event)
		local stanza, user = event.stanza, prosody.bare_sessions[event.stanza.attr.to];
		if user then
			for _, session in pairs(user.sessions) do session.send(stanza); end
			return true;
		end
		return module:fire_event("message/offline/handle", { origin = event.origin, stanza = stanza });
	end);

	return;
end

-- on conference.ul
module:hook("iq-get/host/http://jabber.org/protocol/disco#items:query", function(event)
	local origin, stanza = event.origin, event.stanza;
	local reply = st.reply(stanza):query("http://jabber.org/protocol/disco#items");
	for _, room in ipairs(rooms_of(jid.bare(stanza.attr.from))) do
		reply:tag("item", { jid = room.jid, name = room:get_name() }):up();
	end
	origin.send(reply);
	return true;
end, 10);

module:hook("iq-get/bare/" .. MUC_USER .. ":query", function(event)
	local origin, stanza = event.origin, event.stanza;
	sync_rooms();
	local room = muc().get_room_from_jid(jid.bare(stanza.attr.to));
	if not room then
		origin.send(st.error_reply(stanza, "cancel", "item-not-found"));
		return true;
	end
	local reply = st.reply(stanza):query(MUC_USER);
	for member, affiliation in room:each_affiliation() do
		if affiliation ~= "outcast" then
			reply:tag("item", { jid = member, role = affiliation == "owner" and "moderator" or "participant" }):up();
		end
	end
	origin.send(reply);
	return true;
end, 10);

module:hook("iq-set/bare/http://jabber.org/protocol/muc#owner:query", function(event)
	local stanza = event.stanza;
	local room_jid = jid.bare(stanza.attr.to);
	local mod_muc = muc();
	if not mod_muc.get_room_from_jid(room_jid) then
		local room = mod_muc.create_room(room_jid);
		if room then
			room:set_affiliation(true, jid.bare(stanza.attr.from), "owner");
		end
	end
	-- the stock handler applies the form
end, 10);

module:hook("iq-set/bare/http://jabber.org/protocol/muc#admin:query", function(event)
	local origin, stanza = event.origin, event.stanza;
	local query = stanza.tags[1];
	if query.attr.kick ~= "true" then return; end
	local room = muc().get_room_from_jid(jid.bare(stanza.attr.to));
	local item = query:get_child("item");
	if not room or not item or not item.attr.jid then
		origin.send(st.error_reply(stanza, "cancel", "item-not-found"));
		return true;
	end
	local ok, err_type, err_condition = room:set_affiliation(true, jid.bare(item.attr.jid), "none",
		item:get_child_text("reason"));
	if ok then
		origin.send(st.reply(stanza));
	else
		origin.send(st.error_reply(stanza, err_type, err_condition));
	end
	return true;
end, 10);

module:hook("muc-build-occupant-presence", function(event)
	local name = event.room:get_name();
	if name then
		event.stanza:tag("title", { xmlns = "http://jabber.org/protocol/muc#title" }):text(name):up();
	end
end);

-- a room's message goes to its occupants as usual, and a copy to each member not in the room
module:hook("muc-broadcast-message", function(event)
	local room, stanza = event.room, event.stanza;
	if not stanza:get_child("body") then return; end
	sync_rooms();
	local present = {};
	for _, occupant in room:each_occupant() do present[occupant.bare_jid] = true; end
	for member, affiliation in room:each_affiliation() do
		if affiliation ~= "outcast" and not present[member] then
			local copy = st.clone(stanza);
			copy.attr.to = member;
			module:send(copy);
		end
	end
end);
