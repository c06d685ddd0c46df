// Page side of the FingerHandler bridge (BelnoVexWebInterface.postMessage): each call posts one event
// as {FingerHandlerEventKey, FingerHandlerParamKey}; the get* events answer by calling back the page
// function whose name the parameter gives.
(function () {
    if (window.fingerWebInterface || !window.FingerHandler) return;
    var api = {};
    ["setDevice", "checkPush", "setPushEnable", "setAdvertisePushEnable", "setIdentity",
     "setUniqueIdentity", "removeIdentity", "initTag", "addTag", "removeTag", "getPushList",
     "getDeviceTag", "getAllTag", "getDeviceInfo", "getAppReport", "showInAppPush",
     "showInAppPushDeft", "showInAppPushTarget", "sendUserSegment"].forEach(function (key) {
        api[key] = function (param) {
            window.FingerHandler.postMessage(JSON.stringify({
                FingerHandlerEventKey: key,
                FingerHandlerParamKey: param === undefined ? "" : param
            }));
        };
    });
    window.fingerWebInterface = api;
})();
