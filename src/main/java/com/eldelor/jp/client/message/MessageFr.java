/*
 * Builds the French counterpart of the message table by copying each {key, text} row of an
 * instance array into a public static map. It uses the same keys, "1000" to "1047" and "Title", as
 * the English table. The map is separate from the English one, so constructing this class neither
 * clears nor fills English texts. A lookup here returns null until an instance has been built, and
 * each construction clears and refills the shared map from the same rows.
 */
package com.eldelor.jp.client.message;

import java.util.HashMap;

public class MessageFr
{

/**
 * Static and public, so all instances and outside readers share one map; any entries added by
 * other code are dropped at the next construction.
 */
public static HashMap<String, String> frLangMap = new HashMap<String, String>();
    
    /**
     * Row order does not matter to lookups, since rows are hashed by key. Placeholder counts match
     * the English rows with the same key: 1021 takes one %s, 1041 two and 1042 three, so one
     * argument list can format either language. The rows for 1045, 1046, 1047 and Title carry the
     * same English text as the English table, so those keys read the same whichever table is used.
     */
    private String[][] MSG =
        {
            {   "1000", "Decryptage a echoue." },
            {   "1001", "Cryptage a echoue." },
            {   "1002", "Signature electronique a echoue." },
            {   "1003", "Verification de la signature electronique a echoue." },
            {   "1004", "Certificat de l'utilisateur n'existe pas." },
            {   "1005", "Certificat du serveur est incorrect." },
            {   "1006", "Certificat du serveur n'existe pas. " },
            {   "1007", "Initialisation du module de securite a echoue." },
            {   "1008", "Traitement du module de securite a echoue." },
            {   "1009", "Module de sécurité ne fonctionne pas correctement." },
            {   "1010", "Il est impossible de trouver le module de sécurité." },
            {   "1011", "Module de sécurité n'est pas correctement installé." },
            {   "1012", "Installez le module de sécurité puis réessayez." },
            {   "1013", "Création du document électronique en cours" },
            {   "1014", "Création du document Soap en cours" },
            {   "1015", "Sécurisation du document électronique en cours" },
            {   "1016", "Création du document Mime en cours" },
            {   "1017", "Connexion au serveur en cours" },
            {   "1018", "Envoi du document électronique au serveur en cours" },
            {   "1019", "Envoyé avec succès" },
            {   "1020", "Envoi a échoué" },
            {   "1021", "Il est impossible de traiter plus de %s de récepteurs.\nVérifiez et réessayez." },
            {   "1022", "Préparation pour la réception du document électronique en cours" },
            {   "1023", "Téléchargement du document électronique en cours" },
            {   "1024", "Opérations d'analyse (parsing) du document électronique en cours" },
            {   "1025", "Erreur d'opérations d'analyse (parsing) du document électronique." },
            {   "1026", "Reçu avec succès." },
            {   "1027", "Réception a échoué." },
            {   "1028", "Taille du document à envoyer dépasse 20Mo." },
            {   "1029", "Il est impossible d'attacher le document de taille 0.\nVérifiez le nom du fichier et réessayez." },
            {   "1030", "Nombre de documents attachés dépassant 10, il est impossible de les envoyer.\nZippez-les et réenvoyez." },
            {   "1031", "Une erreur est survenue durant la vérification des fichiers attachés.\nSi un quelconque fichier est ouvert,\nfermez le programme concerné et réessayez." },
            {   "1032", "Il est impossible de trouver le fichier du document attaché." },
            {   "1033", "Une erreur est survenue durant la communication avec le serveur à cause du problème lié aux réseaux.\nPatientez et réessayez un peu plus tard." },
            {   "1034", "Une erreur est survenue durant la communication avec le serveur." },
            {   "1035", "Une erreur d'HTTP est envoyée par le serveur." },
            {   "1036", "Envoi au serveur étant déjà en cours, il est impossible de suspendre." },
            {   "1037", "Préparation de l'application étant en cours, il est impossible de suspendre." },
            {   "1038", "Traitement en cours. Veuillez patienter." },
            {   "1039", "Le montant de l'offre n'est pas saisi.\nSaisissez-le et réessayez." },
            {   "1040", "Cet avis n'a pas été rendu public." },
            {   "1041", "Le document de l'avis n°%s et de la version n°%s est reçu avec succès." },
            {   "1042", "Le document de l'avis n°%s, de la version n°%s et de la classification d'appel d'offres n°%s est reçu avec succès." },
            {   "1043", "Traitement du document électronique en cours.\nVeuillez patienter." },
            {   "1044", "Taille du document à envoyer dépasse 200Mo." },
            {   "1045", "You can select in the Dialog which is already opened!" },
            {	"1046", "It losed the attachement file name!" },
            {	"1047", "It is encoding the e-Document XML for security..." },
            {   "Title", "UMUCYO system for Security" }
        };
    
    
    public MessageFr()
    {
        // Clearing first makes the map hold exactly the rows of MSG after every construction,
        // whatever it held before.
        frLangMap.clear();
        // With 49 rows, size is 49 and the loop puts keys from indexes 0 to 48; a repeated key
        // would keep the later row's text.
        int size = MSG.length;
        
        for(int i=0; i<size; i++)
        {
            frLangMap.put(MSG[i][0], MSG[i][1]);
        }
    }
}
