// MRAID for ads shown by the SDK: window.mraid for the creative, window.mraidbridge for the app.
// Commands go to the app as mraid://<command>?<params> navigations, one at a time.
(function () {
  var state = "loading", placementType = "interstitial", viewable = false, supports = {};
  var screenSize = { width: 0, height: 0 }, maxSize = { width: 0, height: 0 };
  var currentPosition = { x: 0, y: 0, width: 0, height: 0 }, defaultPosition = currentPosition;
  var expandProperties = { width: -1, height: -1, useCustomClose: false, isModal: true };
  var resizeProperties = null, orientationProperties = { allowOrientationChange: true, forceOrientation: "none" };
  var listeners = {}, queue = [], busy = false;

  function fire(event) {
    var args = Array.prototype.slice.call(arguments, 1);
    (listeners[event] || []).slice().forEach(function (l) { l.apply(null, args); });
  }
  function next() {
    if (busy || queue.length === 0) return;
    busy = true;
    window.location.href = queue.shift();
  }
  function command(name, params) {
    var query = Object.keys(params || {}).map(function (k) {
      return encodeURIComponent(k) + "=" + encodeURIComponent(params[k]);
    }).join("&");
    queue.push("mraid://" + name + (query ? "?" + query : ""));
    next();
  }

  window.mraid = {
    getVersion: function () { return "3.0"; },
    getState: function () { return state; },
    getPlacementType: function () { return placementType; },
    isViewable: function () { return viewable; },
    supports: function (feature) { return supports[feature] === true; },
    getScreenSize: function () { return screenSize; },
    getMaxSize: function () { return maxSize; },
    getCurrentPosition: function () { return currentPosition; },
    getDefaultPosition: function () { return defaultPosition; },
    getExpandProperties: function () { return expandProperties; },
    setExpandProperties: function (p) { expandProperties = p; },
    getResizeProperties: function () { return resizeProperties; },
    setResizeProperties: function (p) { resizeProperties = p; },
    getOrientationProperties: function () { return orientationProperties; },
    setOrientationProperties: function (p) {
      orientationProperties = p;
      command("setOrientationProperties", { allowOrientationChange: p.allowOrientationChange, forceOrientation: p.forceOrientation });
    },
    useCustomClose: function (value) { expandProperties.useCustomClose = value; },
    addEventListener: function (event, listener) { (listeners[event] = listeners[event] || []).push(listener); },
    removeEventListener: function (event, listener) {
      listeners[event] = (listeners[event] || []).filter(function (l) { return listener && l !== listener; });
    },
    open: function (url) { command("open", { url: url }); },
    close: function () { command("close"); },
    expand: function (url) { command("expand", url ? { url: url } : {}); },
    resize: function () {
      var p = resizeProperties || {};
      command("resize", { width: p.width, height: p.height, offsetX: p.offsetX, offsetY: p.offsetY, allowOffscreen: p.allowOffscreen !== false });
    },
    playVideo: function (uri) { command("playVideo", { uri: uri }); }
  };

  window.mraidbridge = {
    nativeCallComplete: function () { busy = false; next(); },
    notifyErrorEvent: function (message, action) { fire("error", message, action); },
    notifyReadyEvent: function () { fire("ready"); },
    setIsViewable: function (value) { if (viewable !== value) { viewable = value; fire("viewableChange", value); } },
    setPlacementType: function (value) { placementType = value; },
    setScreenSize: function (w, h) { screenSize = { width: w, height: h }; },
    setMaxSize: function (w, h) { maxSize = { width: w, height: h }; },
    setCurrentPosition: function (x, y, w, h) {
      currentPosition = { x: x, y: y, width: w, height: h };
      fire("sizeChange", w, h);
    },
    setDefaultPosition: function (x, y, w, h) { defaultPosition = { x: x, y: y, width: w, height: h }; },
    setSupports: function (sms, tel, calendar, storePicture, inlineVideo) {
      supports = { sms: sms, tel: tel, calendar: calendar, storePicture: storePicture, inlineVideo: inlineVideo };
    },
    setState: function (value) { state = value; fire("stateChange", value); }
  };
})();
