/*
 * Declares an empty class with no state or behaviour.
 */
package jaltadex.zenrimex.execute_engine;

public class QuestionData
{
}
