package com.ixridor.sdk.network.entities;

import java.io.Serializable;

/**
 * What a contract request returns: an AdServingEntity or a VAST document.
 */
public abstract class ContractEntity implements Serializable {
}
