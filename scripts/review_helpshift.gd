# In-app review and Helpshift support (issue 3): the calls the game makes, and what the user taps.
wait 300
# The review flow is requested, then launched over the game's activity: the user rates 5 stars.
InAppReviewPlugin.requestReview()
click "5 stars"
# Rated once, the Play Store shows no second dialog.
InAppReviewPlugin.requestReview()
HelpshiftPlugin.install("meowdoku_platform_20240101", "meowdoku.helpshift.com", true, true)
# No conversation yet: nothing unread.
HelpshiftPlugin.requestUnreadMessageCount(true)
# FAQ screen with empty dictionaries and no contact-us.
HelpshiftPlugin.showFAQs("never", {}, {})
click "Close"
# FAQ screen with metadata and CIFs, and contact-us.
HelpshiftPlugin.showFAQs("always", {"level": 12, "coins": 340}, {"vip": {"type": "boolean", "value": true}})
click "Contact Us"
# The service rejects an identity that is no email address: auth_failure.
enter "Email" "player-at-example"
enter "Message" "My level 12 progress is gone"
click "Send"
# With a valid email the conversation opens and the service acknowledges it.
HelpshiftPlugin.showFAQs("always", {"level": 12}, {})
click "Contact Us"
enter "Email" "player@example.com"
enter "Message" "My level 12 progress is gone"
click "Send"
HelpshiftPlugin.requestUnreadMessageCount(true)
# The user reads the conversation; nothing is unread any more.
HelpshiftPlugin.showFAQs("always", {}, {})
click "Contact Us"
click "Cancel"
HelpshiftPlugin.requestUnreadMessageCount(true)
