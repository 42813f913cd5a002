/*
 * Holds one radio station's configuration as public fields with getter and setter pairs.
 * PlayerService builds it from JSON with Gson and reads the station name, the rotating text and
 * the streaming address from it. Many fields can be reached through more than one accessor pair:
 * texto_sms, textorotativo, compartilhamento, nomefantasia, updated_at, link_access, cor_app, the
 * three logo fields and showLogoAtSplash. A value written under one name therefore reads back
 * under the other. Only setTempoSplash and the String overload of setShowLogoAtSplash change their
 * input; every other accessor stores or returns the value as given.
 */
package br.com.cyroto.rcappmundo.base.models;

import java.util.ArrayList;

public class Radio {

    public int id;
    public int status;
    /**
     * Starts at 3000 when the object is constructed. Gson writes fields directly instead of
     * calling setters, so a JSON value of 0 lands here as 0. Only setTempoSplash turns 0 back into
     * 3000.
     */
    public int tempoSplash = 3000;
    public String sms;
    public String num_whatsapp;
    public String audio_play;
    public String audio_whatsapp;
    public String click_splash;
    public String streaming;
    public String website;
    public String twitter;
    public String nomefantasia;
    public String facebook;
    public String texto_sms;
    public String textorotativo;
    public String compartilhamento;
    public String link_access;
    public String cor_app;
    public String logo_mdpi;
    public String logo_hdpi;
    public String logo_xhdpi;
    public String logo_splash;
    public String splash_mdpi;
    public String splash_hdpi;
    public String splash_xhdpi;
    public String updated_at;
    public String linkProgramacao;
    public String linkRDS;
    /**
     * Boxed, so it stays null until it is set, and getProgramacaoAutomatica can return null.
     * Unboxing that result without a check throws. The primitive showLogoAtSplash below defaults
     * to false instead.
     */
    public Boolean programacaoAutomatica;
    public boolean showLogoAtSplash;
    /**
     * Null until it is set. setProgramacao keeps the caller's list itself, and getProgramacao
     * returns that same reference, so a change made through either side shows up in both.
     */
    public ArrayList<Schedule> programacao;


    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getLogo_splash() {
        return logo_splash;
    }

    public void setLogo_splash(String logo_splash) {
        this.logo_splash = logo_splash;
    }

    public String getAudio_whatsapp() {
        return audio_whatsapp;
    }

    public void setAudio_whatsapp(String audio_whatsapp) {
        this.audio_whatsapp = audio_whatsapp;
    }

    public String getAudio_play() {
        return audio_play;
    }

    public void setAudio_play(String audio_play) {
        this.audio_play = audio_play;
    }

    public String getClick_splash() {
        return click_splash;
    }

    public void setClick_splash(String click_splash) {
        this.click_splash = click_splash;
    }

    public String getNum_whatsapp() {
        return num_whatsapp;
    }

    public void setNum_whatsapp(String num_whatsapp) {
        this.num_whatsapp = num_whatsapp;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Reads the same texto_sms field as getTexto_sms, so the two pairs can be used in place of
     * each other.
     */
    public String getTextoSms() {
        return texto_sms;
    }

    public void setTextoSms(String textoSms) {
        this.texto_sms = textoSms;
    }

    /**
     * Same field as getTextorotativo. PlayerService uses this name for the notification's content
     * text.
     */
    public String getTextoRotativo() {
        return textorotativo;
    }

    public void setTextoRotativo(String textoRotativo) {
        this.textorotativo = textoRotativo;
    }

    /**
     * Shares the compartilhamento field with getCompartilhamento and setCompartilhamento.
     */
    public String getTextoCompartilhamento() {
        return compartilhamento;
    }

    public void setTextoCompartilhamento(String textoCompartilhamento) {
        this.compartilhamento = textoCompartilhamento;
    }

    public String getNomefantasia() {
        return nomefantasia;
    }

    public void setNomefantasia(String nomefantasia) {
        this.nomefantasia = nomefantasia;
    }

    public String getTexto_sms() {
        return texto_sms;
    }

    public void setTexto_sms(String texto_sms) {
        this.texto_sms = texto_sms;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getTextorotativo() {
        return textorotativo;
    }

    public void setTextorotativo(String textorotativo) {
        this.textorotativo = textorotativo;
    }

    public String getCompartilhamento() {
        return compartilhamento;
    }

    public void setCompartilhamento(String compartilhamento) {
        this.compartilhamento = compartilhamento;
    }

    public String getLink_access() {
        return link_access;
    }

    public void setLink_access(String link_access) {
        this.link_access = link_access;
    }

    public String getCor_app() {
        return cor_app;
    }

    public void setCor_app(String cor_app) {
        this.cor_app = cor_app;
    }

    public String getLogo_mdpi() {
        return logo_mdpi;
    }

    public void setLogo_mdpi(String logo_mdpi) {
        this.logo_mdpi = logo_mdpi;
    }

    public String getLogo_hdpi() {
        return logo_hdpi;
    }

    public void setLogo_hdpi(String logo_hdpi) {
        this.logo_hdpi = logo_hdpi;
    }

    public String getLogo_xhdpi() {
        return logo_xhdpi;
    }

    public void setLogo_xhdpi(String logo_xhdpi) {
        this.logo_xhdpi = logo_xhdpi;
    }

    public Boolean getProgramacaoAutomatica() {
        return programacaoAutomatica;
    }

    public void setProgramacaoAutomatica(Boolean programacaoAutomatica) {
        this.programacaoAutomatica = programacaoAutomatica;
    }

    public boolean isShowLogoAtSplash() {
        return showLogoAtSplash;
    }

    public void setShowLogoAtSplash(boolean showLogoAtSplash) {
        this.showLogoAtSplash = showLogoAtSplash;
    }

    /**
     * Same field as getNomefantasia. PlayerService uses this name for the notification title.
     */
    public String getNomeFantasia(){
        return nomefantasia;
    }

    public void setNomeFantasia( String nome){
        nomefantasia = nome;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status){
        this.status = status;
    }

    /**
     * The getter and setter names differ (getLastUpdated, setLastUpdate), but both use updated_at,
     * which get/setUpdated_at also reach.
     */
    public String getLastUpdated() {
        return updated_at;
    }

    public void setLastUpdate(String updated_at){
        this.updated_at = updated_at;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    /**
     * AudioStreamPlayer.setRadio copies this value as the stream address. When it is null, play()
     * does nothing.
     */
    public String getStreaming() {
        return streaming;
    }

    public void setStreaming(String streaming) { this.streaming = streaming; }

    public void setWebsite(String site) {
        this.website = site;
    }

    public String getWebsite() {
        return this.website;
    }

    public String getLinkAccess() {
        return link_access;
    }

    public void setLinkAccess(String linkAccess) {
        this.link_access = linkAccess;
    }

    public String getCorApp() {
        return cor_app;
    }

    public void setCorApp(String corApp) {
        this.cor_app = corApp;
    }

    public String getLogoMDPI() {
        return logo_mdpi;
    }

    public void setLogoMDPI(String logo) {
        this.logo_mdpi = logo;
    }

    public String getLogoHDPI() {
        return logo_hdpi;
    }

    public void setLogoHDPI(String logo) {
        this.logo_hdpi = logo;
    }

    public String getLogoXHDPI() {
        return logo_xhdpi;
    }

    public void setLogoXHDPI(String logo) {
        this.logo_xhdpi = logo;
    }

    public String getSplash_mdpi() {
        return splash_mdpi;
    }

    public void setSplash_mdpi(String splash_mdpi) {
        this.splash_mdpi = splash_mdpi;
    }

    public String getSplash_hdpi() {
        return splash_hdpi;
    }

    public void setSplash_hdpi(String splash_hdpi) {
        this.splash_hdpi = splash_hdpi;
    }

    public String getSplash_xhdpi() {
        return splash_xhdpi;
    }

    public void setSplash_xhdpi(String splash_xhdpi) {
        this.splash_xhdpi = splash_xhdpi;
    }

    public void setLinkProgramacao(String link){
        linkProgramacao = link;
    }

    public String getLinkProgramacao(){
        return linkProgramacao;
    }

    public void setLinkRDS(String link){
        linkRDS = link;
    }

    public String getLinkRDS(){
        return linkRDS;
    }

    public void setProgramacao(ArrayList<Schedule> programacao) {
        this.programacao = programacao;
    }

    public ArrayList<Schedule> getProgramacao() {
        return this.programacao;
    }

    /**
     * 0 means use the default. setTempoSplash(0) leaves 3000, and setTempoSplash(5000) stores
     * 5000. Negative values are stored unchanged.
     */
    public void setTempoSplash(int splash){
        if (splash == 0 ){
            this.tempoSplash = 3000;
        }else{
            this.tempoSplash = splash;
        }
    }
    public int getTempoSplash(){
        return this.tempoSplash;
    }

    /**
     * Matches exactly and with case. "true" gives true, while "True", "TRUE" or "yes" give false.
     * A null argument throws NullPointerException from compareTo.
     */
    public void setShowLogoAtSplash(String s){

        this.showLogoAtSplash = s.compareTo("true") == 0;
    }

    /**
     * Returns the same primitive field as isShowLogoAtSplash, which is false unless it has been
     * set.
     */
    public boolean showLogoAtSplash(){

        return this.showLogoAtSplash;

    }
}
