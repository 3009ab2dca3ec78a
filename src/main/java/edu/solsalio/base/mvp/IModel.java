/*
 * Marker interface with no methods, implemented by BaseModel as common model type.
 */
package edu.solsalio.base.mvp;

public interface IModel {
}
