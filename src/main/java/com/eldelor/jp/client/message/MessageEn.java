/*
 * Builds an English message table by copying each key/text row of an instance array into a public
 * static map that callers look texts up in by key. The map is static and cleared first, so every
 * new MessageEn rebuilds the same shared map. Nothing is in the map until at least one instance
 * has been constructed. Keys are the strings "1000" to "1047" plus "Title".
 */
package com.eldelor.jp.client.message;

import java.util.HashMap;

public class MessageEn
{
	/**
	 * Shared by every instance and by any class that reads it; it is also public and mutable, so
	 * entries put here by other code last only until the next constructor call clears them.
	 */
	public static HashMap<String, String> enLangMap = new HashMap<String, String>();

	/**
	 * Each row is {key, text}. Some texts hold %s placeholders that the caller must fill: 1021
	 * takes one count, 1041 takes two values and 1042 takes three. Several texts embed \n to split
	 * the message over lines.
	 */
	private String[][] MSG =
	{
			{	"1000", "The decryption has failed." },
			{	"1001", "The encryption has failed." },
			{	"1002", "Electronic Signature has failed." },
			{	"1003", "The verification of the electronic signature has failed." },
			{	"1004", "The certificate user does not exist." },
			{	"1005", "Server certificate is invalid." },
			{	"1006", "Server certificate does not exist." },
			{	"1007", "Initializing security module has failed." },
			{	"1008", "Processing security module has failed." },
			{	"1009", "Security module is not working properly." },
			{	"1010", "It is impossible to find the security module." },
			{	"1011", "The security module is not properly installed." },
			{	"1012", "Please install the security module and try again." },
			{	"1013", "It is creating for security the e-Document" },
			{	"1014", "It is creating creating the e-Document Soap in progress" },
			{	"1015", "It is creating for security the e-Document XML" },
			{	"1016", "Creating the e-Document MIME file" },
			{	"1017", "Connecting on the server" },
			{	"1018", "Sending e-Document to server" },
			{	"1019", "It is successfully sent" },
			{	"1020", "It is failed sending" },
			{	"1021", "It is impossible to process more than %s receivers. Verify and retry." },
			{	"1022", "Preparation for receiving the e-Document in progress" },
			{	"1023", "Downloading the e-Document in progress" },
			{	"1024", "Parsing the e-Document in progress" },
			{	"1025", "Error analysis operations(parsing) the e-Document." },
			{	"1026", "It is successfully received." },
			{	"1027", "It is failed receiving" },
			{	"1028", "Size of the document is over 20M byte" },
			{	"1029", "It is impossible to attach the document size 0.\nVerify the file name and try again." },
			{	"1030", "Number of attachments exceeds 10, it is impossible to send.\nRéenvoyez Zip up and them." },
			{	"1031", "An error occurred while checking the files attached.\nIf any file is open, close the program concerned and try again." },
			{	"1032", "It is impossible to find the attachment file." },
			{	"1033", "An error occurred while communicating with the server because of the problem of the networks.\nWait and try again later." },
			{	"1034", "An error occurred while communicating with the server." },
			{	"1035", "An error is sent by the HTTP server." },
			{	"1036", "Sending to server is already running,\nit is impossible to suspend." },
			{	"1037", "Preparing the application being,\nit is impossible to suspend." },
			{	"1038", "Processing. Please wait." },
			{	"1039", "The amount of the provision is not entered.\nGrasp and try again." },
			{	"1040", "This review has not been made public." },
			{	"1041", "The document Opinion No. %s and No. %s version is received successfully." },
			{	"1042", "The document Opinion No. %s, No. %s version and classification Tender No.\n %s is received successfully." },
			{	"1043", "e-Document in progress is going. Please wait." },
			{	"1044", "Size of the document is over 200M byte" },
			{   "1045", "You can select in the Dialog which is already opened!" },
			{	"1046", "It losed the attachement file name!" },
			{	"1047", "It is encoding the e-Document XML for security..." },
			{   "Title", "UMUCYO system for Security" }
	};


	public MessageEn()
	{
		// Clearing before refilling means each construction leaves exactly the rows of MSG, with
		// no stale keys from earlier changes.
		enLangMap.clear();
		int size = MSG.length;

		for(int i=0; i<size; i++)
		{
			// A repeated key would overwrite, so the last row wins; the rows here are unique,
			// giving 49 entries.
			enLangMap.put(MSG[i][0], MSG[i][1]);
		}
	}
}
