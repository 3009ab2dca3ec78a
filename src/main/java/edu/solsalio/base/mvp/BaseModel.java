/*
 * Empty base model implementing the marker interface IModel, adding no behavior.
 */
package edu.solsalio.base.mvp;

public class BaseModel implements  IModel{
}
