-- Requires each of the five plug-ins and calls one or two of their functions.
local admob = require "plugin.admob"
admob.showNative("", true, function(provider) print("admob callback: " .. provider) end)

local admobVideo = require "plugin.admobVideo"
admobVideo.configure(function(event) print("admobVideo event: " .. event.name) end, "video-unit", {})
print("admobVideo.isAvailable: " .. tostring(admobVideo.isAvailable()))

local fbAnalytics = require "plugin.fbAnalytics"
fbAnalytics.configure()
fbAnalytics.logEvent("level_up", { level = 3, character = "owl", hard = true })
fbAnalytics.showScene("menu")

local systemshare = require "plugin.systemshare"
print("uptime: " .. systemshare.getUpTime())
print("whatsapp installed: " .. tostring(systemshare.isServiceInstalled("whatsapp")))
systemshare.systemSharePanel("Play with me!")

local ump = require "plugin.ump"
ump.load({ testMode = true, testDevice = "TEST-DEVICE-HASH",
    listener = function(event) print("ump event: " .. event.provider .. " " .. event.response) end })
