-- Prosody (Debian's package `prosody`, 0.12) configuration for the app's chat server, on this
-- machine only. The app logs in as <userId>_uc@ul (pref `imserver` = 127.0.0.1, port 5221) and
-- uses the rooms of conference.ul; the backend replacement (stubs/backend/server.py) creates the
-- accounts with `prosodyctl --config stubs/prosody/prosody.cfg.lua register`.
-- Run from the project's root:  prosody -F --config stubs/prosody/prosody.cfg.lua
-- Relative paths: data_path is taken from the working directory; prosody then changes into it, so
-- the plugin path is relative to target/prosody.

run_as_root = true
data_path = "target/prosody"
plugin_paths = { "../../stubs/prosody" }
pidfile = "prosody.pid"
-- TLS: ul.crt / ul.key there, made by the tests' ProsodyServer (openssl).
certificates = "../../target/prosody"

c2s_ports = { 5221 }
c2s_interfaces = { "127.0.0.1" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
storage = "internal"

modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "smacks", "offline", "uluc" }
modules_disabled = { "s2s" }

log = { info = "*console" }

VirtualHost "ul"

Component "conference.ul" "muc"
    modules_enabled = { "uluc" }
    muc_room_locking = false
    muc_room_default_history_length = 0
