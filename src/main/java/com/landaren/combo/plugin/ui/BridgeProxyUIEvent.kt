package com.landaren.combo.plugin.ui

/**
 * A replaceable UI that the game draws itself, in place of the SDK's own screen, through the combo
 * bridge: the SDK registers the same elements on it and the bridge shows it, fires the elements'
 * invocations and closes it. Once registered for an id, the SDK's default UI does not replace it.
 */
abstract class BridgeProxyUIEvent(interfaceId: String, elementsManager: IElementsManager) :
    AbstractComboUIEvent<IUILifecycle>(interfaceId, elementsManager)
