// MRAID for creatives in the SDK's AdWebView. Commands go to the SDK through
// AdformNativeJs.mraidCommand(name, json of string values); the SDK calls back fireChangeEvent,
// fireReadyEvent, fireErrorEvent and fireScreenshotLoadedEvent, and each property it sets is
// acknowledged with AdformNativeJs.onPropertySet(key).
(function () {
  var listeners = {};
  var props = {state: 'loading', placementType: 'inline', viewable: false, viewablePercentage: 0, supports: {}};
  var expandProperties = {width: -1, height: -1, useCustomClose: false, isModal: true};
  var resizeProperties = null;
  var orientationProperties = {allowOrientationChange: true, forceOrientation: 'none'};
  var events = {ready: 1, error: 1, stateChange: 1, viewableChange: 1, sizeChange: 1, exposureChange: 1, screenshotLoaded: 1};

  function fire(event, args) {
    (listeners[event] || []).slice().forEach(function (l) { l.apply(null, args || []); });
  }

  function send(command, params) {
    var flat = {};
    Object.keys(params || {}).forEach(function (k) {
      var v = params[k];
      if (k === 'recurrence' && v) Object.keys(v).forEach(function (r) { if (v[r] != null) flat[r] = String(v[r]); });
      else if (v != null) flat[k] = String(v);
    });
    AdformNativeJs.mraidCommand(command, JSON.stringify(flat));
  }

  function copy(o) { var r = {}; for (var k in o) r[k] = o[k]; return r; }

  window.mraid = {
    getVersion: function () { return '2.0'; },
    addEventListener: function (event, listener) {
      if (!events[event]) return fire('error', ['Unknown event: ' + event, 'addEventListener']);
      (listeners[event] = listeners[event] || []).push(listener);
    },
    removeEventListener: function (event, listener) {
      listeners[event] = listener ? (listeners[event] || []).filter(function (l) { return l !== listener; }) : [];
    },
    getState: function () { return props.state; },
    getPlacementType: function () { return props.placementType; },
    isViewable: function () { return props.viewable; },
    getViewablePercentage: function () { return props.viewablePercentage; },
    getSize: function () { return props.size; },
    getMaxSize: function () { return props.maxSize; },
    getScreenSize: function () { return props.screenSize; },
    getCurrentPosition: function () { return props.currentPosition; },
    getDefaultPosition: function () { return props.defaultPosition; },
    supports: function (feature) { return !!props.supports[feature]; },
    getExpandProperties: function () { return copy(expandProperties); },
    setExpandProperties: function (p) { for (var k in p) if (k !== 'isModal') expandProperties[k] = p[k]; },
    getResizeProperties: function () { return resizeProperties && copy(resizeProperties); },
    setResizeProperties: function (p) { resizeProperties = copy(p); },
    getOrientationProperties: function () { return copy(orientationProperties); },
    setOrientationProperties: function (p) {
      for (var k in p) orientationProperties[k] = p[k];
      send('orientationProperties', orientationProperties);
    },
    open: function (url) { send('open', {url: url}); },
    close: function () { send('close'); },
    useCustomClose: function (use) { expandProperties.useCustomClose = use; send('useCustomClose', {shouldUseCustomClose: use}); },
    expand: function (url) {
      var p = copy(expandProperties);
      if (url) p.url = url;
      send('expand', p);
    },
    resize: function () {
      if (!resizeProperties) return fire('error', ['Resize properties are not set', 'resize']);
      send('resize', resizeProperties);
    },
    playVideo: function (uri) { send('playVideo', {uri: uri}); },
    storePicture: function (uri) { send('storePicture', {uri: uri}); },
    createCalendarEvent: function (event) { send('createCalendarEvent', event); },
    getScreenshot: function () { send('getScreenshot'); },

    fireChangeEvent: function (changes) {
      var old = copy(props);
      for (var k in changes) {
        props[k] = changes[k];
        AdformNativeJs.onPropertySet(k);
      }
      if ('state' in changes && changes.state !== old.state) fire('stateChange', [props.state]);
      if ('viewable' in changes && changes.viewable !== old.viewable) fire('viewableChange', [props.viewable]);
      if ('size' in changes) fire('sizeChange', [props.size.width, props.size.height]);
      if ('viewablePercentage' in changes) fire('exposureChange', [props.viewablePercentage, null, null]);
    },
    fireReadyEvent: function () { fire('ready'); },
    fireErrorEvent: function (message, action) { fire('error', [message, action]); },
    fireScreenshotLoadedEvent: function (url) { fire('screenshotLoaded', [url]); }
  };
})();
