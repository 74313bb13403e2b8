/*
 * Contract for a pool of named expressions that can be attached, looked up, cleared and executed
 * against a record, with evaluator and MDM document held as untyped objects.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota;

public interface IExpressionPool
  {
    void setEvaluate(Object value);
    Object getEvaluate();
	
    void setMDMDocument(Object value);
    Object getMDMDocument();
	
    Object Execute(String expression, Object record);
    void AttachExpression(String name, Object expression);
    Object ExpressionItem(String name);
    void ClearExpressions();
  }
