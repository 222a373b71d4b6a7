// The editor page's options, filled in by RichTextComposerCe.getCeInit (its ${...} placeholders).
window.ceInitOptions = {
  mutationObserver: ${mutationObserver}, phoneNumber: ${phoneNumber}, ceDebug: ${ceDebug},
  trackStateChanges: ${trackStateChanges}, trackValueChanges: ${trackValueChanges},
  trackEnabledChanges: ${trackEnabledChanges}, locale: ${locale}, richlinkEnabled: ${richlinkEnabled},
  outlineModeEnabled: ${outlineModeEnabled}
};
