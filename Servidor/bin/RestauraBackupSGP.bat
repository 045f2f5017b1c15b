@echo off
rem Restaura o backup: %1 cliente mysql, %2 usuario, %3 senha, %4 banco, %5 arquivo .sql
%1 -u%2 -p%3 %4 < %5
