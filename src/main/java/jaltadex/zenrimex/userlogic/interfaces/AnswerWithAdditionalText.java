package jaltadex.zenrimex.userlogic.interfaces;

    /// <summary>
    /// Identifies an answer with optional additional text
    /// </summary>
    public class AnswerWithAdditionalText
    {
        /// <summary>
        /// The value or text of an answer
        /// </summary>
        public String AnswerIdentifier;
        /// <summary>
        /// Optional additional text
        /// </summary>
        public String AdditionalText;
    }
